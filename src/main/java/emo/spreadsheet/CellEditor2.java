package emo.spreadsheet;

import game.commonkit.ReflectUtil;
import game.commonkit.SheetUtils;
import emo.commonkit.font.FontUtils;
import emo.doors.AttrTable;
import emo.doors.CellRange;
import emo.doors.Disposable;
import emo.doors.Document2;
import emo.doors.DoorData;
import emo.doors.DoorsUtil;
import emo.doors.IntObjectTable;
import emo.doors.DoorsConfig;
import emo.doors.WorkbookDocument;
import emo.ebeans.UIConstants;
import emo.file.print.PrintSettings;
import emo.interfaces.spreadsheet.ChangeListener2;
import emo.interfaces.spreadsheet.SheetFactory;
import emo.interfaces.spreadsheet.SheetModel;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.interfaces.spreadsheet.Updatable;
import emo.system.AppContext2;
import emo.system.MessageBox;

import app.attrs.a3;
import app.sheet.calc.RecalcController;
import formula.eval.CellDrawing;
import formula.eval.PasteHelper;
import app.sheet.edit2.AutoFillListener;
import app.sheet.edit2.SheetEditHandler;
import app.sheet.paste.ClipItemFactory;
import g.a4.cells.format.FormatHelper;
import app.sheet.edit2.RefKeys;
import app.sheet.drawing2.LayoutSettings;
import app.sheet.fill.PrintNames;
import app.chart.interaction.SheetShapeModel;
import g.a4.shapes.ShapeSync;
import app.dalsavia.AppState;
import g.desktop.registry.BookRegistry;
import app.layout.BorderMatcher;
import app.layout.RowAutoFit;
import g.mail.EditState;
import app.export.html.MailCallback;
import app.format2.CellStyle2;
import app.format2.DataSeries;
import app.sheet.style.StyleRecordAdapter;
import g.style.color.action.ColorSetter;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.SwingUtilities;
import game.commonkit.ColorUtil;
import game.commonkit.InsertQueue;
import game.commonkit.SheetFormulaUtil;
import emo.interfaces.spreadsheet.SheetFlags;
import app.dalsavia.CellSyncSender;
import app.names.ref.core.SheetNameUpdater;
import app.notify.sheet.SheetChangeNotifier;
import app.office.labels.ChartDialogLabels;
import app.sheet.calc.FormulaRecalc;
import app.sheet.edit2.chart.ChartEditor;
import emo.file.print.PageSetup;
import emo.interfaces.spreadsheet.ColorConverter;
import emo.system.link.ClipItem;
import app.sheet.edit2.CellRefs;
import app.sheet.drawing2.AttributeTable;
import app.sheet.paste.CellBlock;
import app.sheet.border.PrintJobUtil;
import app.sheet.viewdialog.SheetViewDialog;
import app.chart.data.WorkbookContext;
import app.desktop.sheet.SheetEvents;
import app.macro.support.event.MacroHelper;
import app.format2.IntList;
import java.util.Arrays;
import java.util.Enumeration;
import vba.office.ApplicationFactory;
import app.chart.data.ChartObject;
import app.format2.PictureObject;
import app.layout.RangeStyler;
import app.macro.recorder.support.MacroColumnOps;
import app.macro.recorder.support.MacroRangeOps;
import app.macro.recorder.support.MacroRowOps;
import app.media.MediaObject;
import app.names.DefinedName;
import app.protect.dialog.ProtectWorkbookDialog;
import app.sheet.edit2.RangeHelper;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;
import emo.interfaces.spreadsheet.SheetClipboard;
import emo.interfaces.spreadsheet.SheetStorage;
import app.layout.CalcFactory;
import app.cells.core.CellValueLinker;
import app.cells.core.RegionFinder;
import app.task.CellRangeUndo;
import app.cells.undo.CellStateUndo;
import app.numfmt.CellTextUtil;
import app.format.number.FormatException;
import app.macro.support.record.FormulaTracer;
import app.macro.support.record.FormulaWriter;
import app.attrs.RowSpanElement;
import app.model.input.InputPanel;
import app.nav.event.core.EventBridge;
import app.doc.model.TextRun;
import app.sheet.calc.core.FormulaRangeManager;
import app.sheet.calc.fill.FillChecker;
import sheet.formula.text.FormulaUtil;
import app.sheet.edit2.DoorStateCache;
import app.sheet.edit.EntryTable;
import app.sheet.edit.fill.SeriesFormula;
import app.sheet.paste.ChangeBuilder;
import app.attrs.CellFormat;
import app.sheet.picture.PictureCellEditor;
import app.pivot.SheetInteractions;
import app.sheet.subtotal.TableStyleManager;
import app.sheet.edit.CellTextBuilder;
import app.sheet.view.SheetEditView;
import emo.doors.DoorsNode;
import emo.doors.DoorsObject;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.FormulaArea;
import emo.interfaces.spreadsheet.ObjectMediatorHub;
import emo.interfaces.spreadsheet.ObjectView;
import app.props.ErrorValue;
import g.i.sheetselect.RowRangeInsertDialog;
import app.doc.util.TextEditor;
import app.macro.record.sheet.CellEntryRecorder;
import app.layout.CellRangeComparator;
import app.range.undo.CellEditor2Edit;
import app.value.CellValue;
import app.view.control.ControlEditor;
import formula.eval.FunctionCalculator;
import app.sheet.view.SheetView;
import app.sync.event.cell.ConditionalFormatting;
import emo.interfaces.spreadsheet.SheetViewport;
import app.sheet.edit2.MergeRegionManager;
import app.chart.mouse.ChartMediator;
import doc.edit.EditController;
import app.sheet.edit2.RefCache;
import app.sheet.model.format.FormatEditor;
import app.table.task.SheetTask;
import emo.interfaces.graphics.IShapeMediator;
import java.awt.Color;
import game.commonkit.CellPool;
import emo.file.print.PrintController;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.SheetComponent;
import emo.interfaces.spreadsheet.SheetDocument;
import emo.interfaces.spreadsheet.SheetExtension;
import app.chart.data.BorderEditor;
import app.media.MediaInserter;
import app.numfmt.NumberFormatter;
import app.links.refs.ReferenceScanner;
import app.props.CellAddress;
import sheet.formula.text.token.FormulaToken;
import app.sheet.chart.attach.PictureExtension;
import app.chart.interaction.ShapeUpdateThread;
import app.sheet.edit2.EditFeatureCache;
import app.sheet.edit2.RangeShifter;
import app.sheet.edit2.RegionCounter;
import app.sheet.paste.CellRegionHelper;
import app.sheet.format.PictureInserter;
import app.sheet.format.ToolSelector;
import app.search.FindReplacePanel;
import app.datasource.dialog2.CellOverlaySet;
import app.filter.view.DataValidation;
import app.sheet.edit.SheetUtil;
import app.dispatch.Handler2;
import app.ui.text.style.StyleTable;
import app.ui.text.style.StyleToken;
import java.awt.Frame;
import emo.interfaces.graphics.ShapeModel;
import app.office.color.BitFlags;
import app.style2.CellLookup;
import app.render3.BarcodeData;
import emo.file.ole.OleObject;
import app.format.ItemState;
import app.macro.support.notify.ColumnNotifier;
import app.macro.support.notify.RowNotifier;
import app.sheet.view.ObjectStateController;
import java.awt.Image;
import app.bitset.RangeIterator;
import app.layout.CellStyleHelper;
import emo.interfaces.spreadsheet.SheetFormulaHelper;

public class CellEditor2 extends SheetModelBase
        implements Disposable, SpreadsheetView, Runnable {
    Thread renderThread;
    private SheetModel sheetHelper;
    /**
	 * 所属文档.
	 */
	Document2 document;
    // client document object

    private DoorData docAttributes;
    // document attribute list

    public SheetFlags sheetView;
    public SheetFlags alternateFormatter;
    /**
	 * 表格模型的集合.
	 */
	private Vector items = new Vector(0, 1);

    private IntObjectTable sparseCells;

    /**
	 * 其他表格模型的集合.
	 */
	private Vector dependentItems;
    /**
	 * 当前表格模型.
	 */
	private SheetModel2 activeCell;
    private LayoutSettings[] itemStates;

    public CellStyle2 baseStyle;

    // base format
    public boolean loaded;
    /**
	 * 活动工作表的索引.
	 */
	public int activeIndex = -1;

    // base format index

    private CellStyle2 cachedBounds;
    private int rowHeights[];
    private int colWidths[];
    private AppState cellStyle;

    public int activeIndex2 = -1;

    public int lastIndex = -1;
    private int activeIndex3;
    private int currentIndex;
    private boolean readOnly;
    private Vector namedItems;
    private Vector dirtyCells;
    private short flags;
    // 将各种标志都打包到本变量中

    private int counter;
    private byte stateFlags;
    private int contextId = -1;
    /** Whether a run of edits is being replayed as one step (errors are then not shown). */
    private boolean batchMode;

    private int mode;
    private PrintSettings printer;
    private a3 calc;
    private String title;
    private Updatable chartEditor;
    private boolean fullRecalc;
    /**
	 * 表格编辑处理器.
	 */
	private SheetEditHandler factory;
    /**
	 * 表格更改监听器.
	 */
	private ChangeListener2 adapter;
    private Updatable callback;

    private Object pendingValue;
    /**
	 * 是否正在通过更新器更新.
	 */
	private boolean dirty9;
    private Vector pendingList = new Vector();
    boolean busy;
    // cache
    boolean embedded;
    // 是否嵌入
    private Hashtable properties;
    /**
	 * 版本号.
	 */
	private int version;
    /**
	 * 锁定标识.
	 */
	boolean locked = false;
    /**
	 * 为 true 时, 存在子图表编辑器则使用其 AppContext.
	 */
	private boolean attached;
    public transient boolean dirty2;
    private IntObjectTable cellMap;
    public transient boolean suspended;
	public ColorConverter colorConverter;
	public int anchorIndex = -1;
	public int focusIndex = -1;
	private Vector names;
    private DoorsNode doorsNode;
    private SheetModel2 boundSheet;
    public CellStyle2 editFormat;
    private int[] savedIndexes;
    private int[] extraIndexes;
    private EventBridge eventBridge;
    private int editState;
    private boolean pendingFlag;
    private Vector pendingItems = new Vector<>();
    private int pendingCount;
    boolean updating = false;
    public transient boolean dirty;
	SheetContext se;
	public SheetFlags styles;
	private IntObjectTable intTable;
	private int[] indices;
	private int[] altIndices;
	private ConditionalFormatting conditionalFormatting;
	private Object extraData;
	private boolean stateFlag;
	private Vector pending = new Vector();
	private int stateCode;
	private Object cachedResult;
    private int previousIndex;
	private Vector pendingTasks = new Vector();
	/**
	 * 视图更新监听器的集合.
	 */
	private Vector listeners = new Vector();

    public CellEditor2(Document2 doc, boolean attached) {
        this(doc, 0, false, attached);
    }

    public CellEditor2(Document2 doc) {
        this(doc, 0);
    }

    public CellEditor2(Document2 doc, int count) {
        this(doc, count, false);
    }

    public CellEditor2(Document2 doc, int count, boolean embedded) {
        this(doc, count, embedded, false);
    }

    public CellEditor2(Document2 arg, int some_data, boolean flag_bit, boolean attached) {
        this.initView(arg, attached);
        if (flag_bit) {
            this.embedded = true;
            this.setViewMode(1);
            this.setBatchEnabled(false);
        } else {
            this.initPopup();
            this.computeSizing();
        }

        this.setReadOnlyMode(true);
        this.setAutoUpdate(true);
        this.addRows(some_data);
    }

    public CellEditor2(Document2 arg, int[] ids) {
        this.embedded = true;
        this.loaded = false;
        this.initDefault(arg);

        for (int i = 0; i < ids.length; ++i) {
            byte type = SheetUtils.getRowLimitType(ids[i]);
            SheetContent sheet;
            if (this.attached) {
                sheet = new SheetContent(this, "工作表".concat(String.valueOf(ids[i])), ids[i], this.getDocument().createRegion(((WorkbookDocument) arg).indexOfSheet(this), 100000 + ids[i], -1, -1), true, true, type);
            } else {
                sheet = new SheetContent(this, "工作表".concat(String.valueOf(ids[i])), ids[i], this.getDocument().createGroup(100000 + ids[i], -1, -1), true, true, type);
            }

            if (type == 0) {
                if (this.items == null) {
                    this.items = new Vector();
                }

                this.items.add(sheet);
            } else if (type == 20) {
                if (this.sparseCells == null) {
                    this.sparseCells = new IntObjectTable();
                }

                this.sparseCells.put(ids[i], sheet);
            } else if (type == 10) {
                if (this.dependentItems == null) {
                    this.dependentItems = new Vector();
                }

                this.dependentItems.add(sheet);
            }
        }

        BookRegistry.register(this.document, this.items);
    }

    private void initDefault(Document2 owner_sheetdoc) {
        this.initView(owner_sheetdoc, AppState.multiView);
    }

    private void initView(Document2 arg, boolean isdefault) {
        this.document = arg;
        this.attached = isdefault;

        if (isdefault) {
            Vector attrs = arg.getViews();
            if (attrs == null) {
                attrs = new Vector();
            }

            attrs.add(this);
            arg.setViews(attrs);
            this.document.addView(this);
            this.cellStyle = this.document.getSettings();
            this.docAttributes = this.document.getViewData(this.document.indexOfView(this), 0);
        } else {
            this.document.removeView(this);
            this.cellStyle = this.document.getSettings();
            this.docAttributes = this.document.getViewDataAt(0);
        }

        if (arg.getApp().getMode() == 2) {
            this.alternateFormatter = new StyleRecordAdapter(this, this.docAttributes);
        }

        this.sheetView = new AttributeStore(this, this.docAttributes);
        this.properties = new Hashtable();
        new PasteHelper(this);
        CellDrawing.setBufferMode(arg, this);
        new AutoFillListener(this);
        new ShapeSync(this);
        this.updateCellCallbacks();
    }

    @Override
    public boolean isAttached() {
        return this.attached;
    }

    @Override
    public void addRows(int amount) {
        if (amount != 0) {
            int[] inds = new int[amount];

            for (int i = 0; i < amount; inds[i] = i++ + 1) {
            }

            this.insertRowIndexes(inds);
        }
    }

    @Override
    public void insertRowIndexes(int[] past_indices) {
        if (this.isProtected()) {
            MessageBox.show("w11414");
        } else {
            int tcount = past_indices.length;
            if (this.items == null || this.items.size() == 0) {
                this.items = new Vector(tcount);
            }

            this.rowHeights = new int[tcount + 1];
            this.rowHeights[0] = tcount;

            for (int i = 0; i < tcount; ++i) {
                if (this.attached) {
                    this.items.add(new SheetContent(this, this.rowHeights[i + 1] = past_indices[i], ((WorkbookDocument) this.document).indexOfSheet(this)));
                } else {
                    this.items.add(new SheetContent(this, this.rowHeights[i + 1] = past_indices[i]));
                }
            }

            BookRegistry.register(this.document, this.items);
            this.cellStyle.record(1, new StringBuilder("S0e\0").append((char) tcount).toString(), null);
            if (!this.isHeadless() && !this.isHidden()) {
                ActionTarget2.collectHitRegions(this, false, false);
                ActionTarget2.refreshAllViews(this.getAppContext());
            }
        }
    }

    @Override
    public SheetModel2 addNewRow() {
        int nextIdx = this.nextCellId();
        SheetModel2 so = this.createRow(nextIdx);
        this.cellStyle.log(new StringBuilder("S0e\u0001").append(DoorsUtil.toCode(nextIdx)).toString(), null);
        return so;
    }

    @Override
    public SheetModel2 createRow(int tableID) {
        SheetContent result = null;
        if (this.usesIdIndex()) {
            SheetModel2 styleidx = this.getSheetById(tableID);
            if (styleidx != null) {
                return styleidx;
            }
        }

        int styleIdx = tableID;
        result = new SheetContent(this, styleIdx);
        result.setDisplayMode((byte) 10);
        CellStyle2 styleForNewItem = new CellStyle2(this);
        styleForNewItem.fontNameSet = true;
        styleForNewItem.fontSizeSet = true;
        if (this.baseStyle != null) {
            styleForNewItem.fontName = this.baseStyle.fontName;
            styleForNewItem.fontSize = this.baseStyle.fontSize;
        }

        int lineWidthIndex = this.sheetView.countStyle(styleForNewItem);
        result.setActiveIndex(lineWidthIndex);
        int horizontalIdx = this.activeIndex2;
        int widthIdx = this.lastIndex;
        if (lineWidthIndex != this.activeIndex) {
            horizontalIdx = RowAutoFit.getFontHeight(styleForNewItem);
            widthIdx = this.roundUpToEight((int) (this.activeIndex2 * DoorsConfig.lineSpacing));
        }

        result.setLineWidth(horizontalIdx);
        result.updateBorderWidth(widthIdx, null);
        if (this.dependentItems == null) {
            this.dependentItems = new Vector();
        }

        this.dependentItems.add(result);
        return result;
    }

    @Override
    public SheetModel2 copyCell(SheetModel2 so, int tableID) {
        if (so == null && this.usesIdIndex()) {
            return this.createRow(tableID);
        }

        int newId = this.usesIdIndex() ? tableID : this.nextCellId();
        this.cellStyle.log(new StringBuilder("S0e\u000b").append(DoorsUtil.toCode(so.getIndex())).append(DoorsUtil.toCode(newId)).toString(), null);
        SheetModel2 newParentItem = (SheetModel2) so.duplicate(this, newId, so.getSheet());
        newParentItem.setName("工作表".concat(String.valueOf(newId)));
        if (this.dependentItems == null) {
            this.dependentItems = new Vector();
        }

        if (this != so.getSheet()) {
            ((SheetShapeModel) newParentItem.getShapeModel()).refreshObjects(this, true, newParentItem, this.getLastRow());
        }

        this.dependentItems.add(newParentItem);
        if (!this.document.isNested()) {
            RecalcController.copySheetData(this, newParentItem);
            BorderMatcher.copyBorders(so, newParentItem);
            newParentItem.flushToBook();
        }

        return newParentItem;
    }

    @Override
    public SheetModel2 addCell() {
        return this.addCellAt(-1, -1);
    }

    @Override
    public SheetModel2 addCellAt(int row, int col) {
        int index = this.nextCellIdAt();
        SheetModel2 sheet = this.createCellAt(index, row, col);
        this.cellStyle.log(new StringBuilder("S0e\u0002").append(DoorsUtil.toCode(index)).toString(), null);
        return sheet;
    }

    @Override
    public SheetModel2 getOrCreateCell(int tableID) {
        return this.createCellAt(tableID, -1, -1);
    }

    @Override
    public SheetModel2 createCellAt(int tableID, int row, int col) {
        if (this.usesIdIndex()) {
            SheetModel2 indX = this.getSheetById(tableID);
            if (indX != null) {
                return indX;
            }
        }

        SheetContent ss = new SheetContent(this, tableID, row, col, (byte) 20);
        ss.setDisplayMode((byte) 20);
        if (this.sparseCells == null) {
            this.sparseCells = new IntObjectTable();
        }

        this.sparseCells.put(tableID, ss);
        return ss;
    }

    @Override
    public SheetModel2 cloneCell(SheetModel2 source) {
        int id = this.nextCellIdAt();
        SheetModel2 ss = (SheetModel2) source.duplicate(this, id, null);
        ss.setName("工作表".concat(String.valueOf(id)));
        if (this.sparseCells == null) {
            this.sparseCells = new IntObjectTable();
        }

        this.sparseCells.put(id, ss);
        return ss;
    }

    @Override
    public Document2 getDocument() {
        return this.document;
    }

    @Override
    public int getRowCount() {
        return this.document.getSlotCount();
    }

    @Override
    public AttrTable getDocContext() {
        return this.document.getAttrTable();
    }

    @Override
    public a3 getCalc() {
        if (this.calc == null) {
            Object[] args = new Object[2];
            args[1] = 0;
            this.calc = (a3) ReflectUtil.newInstanceWithArgs("g.a2.c.a3", args);
            this.calc.setModel(this.document.getAttrTable());
        }

        return this.calc;
    }

    @Override
    public void close() {
        this.confirmClose(false);
    }

    @Override
    public boolean confirmClose(boolean a) {
        int count = this.items != null ? this.items.size() : 0;
        int idx;
        SheetModel2 item;
        if (a) {
            for (idx = 0; idx < count; ++idx) {
                item = (SheetModel2) this.items.get(idx);
                if (item.getAttribute(212) != null) {
                    if (MessageBox.ask("q51400", this.getDisplayName(), "") == 0) {
                        this.setOptionArray(item.getIndex(), 212, null);
                        break;
                    }

                    return false;
                }
            }
        }

        this.initState();
        this.flushPending();
        this.loadAll();
        return true;
    }

    @Override
    public void loadAll() {
        this.loadWithListener(null);
    }

    @Override
    public void loadWithListener(MailCallback listener) {
        if (this.items == null || this.items.size() == 0 || (this.stateFlags & 2) != 0) {
            this.refreshSelection();
            return;
        }

        this.setBatchEnabled(false);
        this.initState();
        this.assignUniqueIdsWith(this.items, listener);
        this.loadPlugin();
        this.refreshSheetNumbers(this.items);
        this.updateView();
        if (this.chartEditor != null) {
            this.chartEditor.setActive(false);
        }

        this.setLocked2(false);
        SheetModel2[] cells = new SheetModel2[this.items.size()];
        this.items.toArray(cells);
        this.runCommand(cells, null, 86, null);
        this.stateFlags = (byte) (this.stateFlags | 2);
        this.markChanged(67108864L);
        this.setBatchEnabled(true);
        if (this.isHeadless()) {
            return;
        }

        this.renderThread = new Thread(new OpenTask(this));
        this.renderThread.start();
        SwingUtilities.invokeLater(new WorkTask(this));
    }

    private void loadPlugin() {
        Object plugin = null;
        plugin = this.getAttr(0, 11, 7);
        if (plugin == null) {
            plugin = this.getAttr(0, 11, 6);
        }

        if (plugin != null) {
            try {
                Class.forName("g.a4.p.e.c").getConstructor(SpreadsheetView.class, Object.class).newInstance(this, plugin);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private void refreshSelection() {
        if (this.dependentItems != null && this.dependentItems.size() != 0) {
            this.updateView();
            if (this.chartEditor != null) {
                this.chartEditor.setActive(false);
            }
        }
    }

    @Override
    public void flushPending() {
        if ((this.stateFlags & 4) == 0) {
            this.initState();
            this.flushCells(this.getShapeList());
            this.flushCells(this.dependentItems);
            this.stateFlags = (byte) (this.stateFlags | 4);
        }
    }

    private void initState() {
        if ((this.stateFlags & 1) == 0) {
            FontUtils.prepareFonts(this.getDocument());
            this.loadStyle();
            this.computeSizing();
            Object order_flag = this.getAttr(0, 1, 8);
            if (order_flag instanceof Integer) {
                this.currentIndex = (Integer) order_flag;
            } else if (order_flag != null) {
                this.setAttr(0, 1, 8, null);
            }

            order_flag = this.getAttr(0, 1, 10);
            if (order_flag instanceof Boolean) {
                this.readOnly = (Boolean) order_flag;
            } else if (order_flag != null) {
                this.setAttr(0, 1, 10, null);
            }

            this.fullRecalc = this.getAttr(600001, 10, 2) == Boolean.TRUE;
            this.loadFilters();
            this.loadTables();
            this.sheetView.prepare();
            this.stateFlags = (byte) (this.stateFlags | 1);
        }
    }

    @Override
    public void initialize() {
        this.initState();
        this.initEditorModule();
    }

    @Override
    public void finishLoad() {
        this.loadStyle();
        if (this.chartEditor == null) {
            this.initEditorModule();
        }

        this.loadFilters();
        this.loadTables();
        this.refreshCells(this.items);
        this.refreshCells(this.dependentItems);
        this.refreshCells(this.getShapeList());
        ActionTarget2.markDirty(this);
        RecalcController.schedule(this, false);
    }

    private void loadStyle() {
        Object obj = null;
        obj = this.getAttr(0, 1, 2);
        if (obj instanceof Integer) {
            this.activeIndex = (Integer) obj;
        }

        try {
            Class.forName("g.a4.r.d").getConstructor(SpreadsheetView.class).newInstance(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.baseStyle = this.sheetView.getStyle(this.activeIndex);
        if (this.baseStyle == null) {
            this.initPopup();
        } else {
            this.loaded = true;
            if (!this.baseStyle.registered) {
                this.baseStyle = (CellStyle2) this.baseStyle.clone();
                CellStyle2 style = this.baseStyle;
                this.baseStyle.modified = true;
                style.registered = true;
                this.activeIndex = this.sheetView.countStyle(this.baseStyle);
                this.setIntAttr(0, 1, 2, this.activeIndex);
            }
        }

        ((AttributeStore) this.sheetView).finishSetup();
    }

    private void loadFilters() {
        if (this.getDoorValues(0, 21) != null) {
            new PrintNames(this, true);
        }

    }

    private void loadTables() {
        Object staticCellEditorData = null;
        staticCellEditorData = this.getAttr(0, 11, 1);
        if (!(staticCellEditorData instanceof int[])) {
            if (staticCellEditorData != null) {
                this.setAttr(0, 11, 1, null);
            }

        } else {
            int idx = 0;
            int[] tableIds = (int[]) staticCellEditorData;
            int tableCount = tableIds.length;
            this.itemStates = new LayoutSettings[tableCount];

            int nrIdx;
            for (nrIdx = 0; nrIdx < tableCount; ++nrIdx) {
                this.itemStates[nrIdx] = new LayoutSettings(this);
                this.itemStates[nrIdx].setId(tableIds[nrIdx]);
                this.itemStates[nrIdx].read();
                if (this.getSheetById(this.itemStates[nrIdx].getSheetId()) == null) {
                    this.itemStates[nrIdx] = null;
                    ++idx;
                } else {
                    int[] rows = this.itemStates[nrIdx].getRows();

                    for (int i = 0; i < rows.length; ++i) {
                        if (rows[i] < 0) {
                            rows[i] = 0;
                        }
                    }
                }
            }

            // Drop the entries whose sheet no longer exists
            if (idx > 0) {
                LayoutSettings[] remaining = new LayoutSettings[tableCount - idx];
                int k = 0;

                for (int i = 0; i < tableCount; ++i) {
                    if (this.itemStates[i] != null) {
                        remaining[k++] = this.itemStates[i];
                    }
                }

                this.itemStates = remaining;
                tableCount = this.itemStates.length;
            }

            for (nrIdx = 0; nrIdx < tableCount; ++nrIdx) {
                byte ord = SheetUtils.getRowLimitType(this.itemStates[nrIdx].getOwnerId());
                if (ord != SheetUtils.getRowLimitType(this.itemStates[nrIdx].getSheetId())) {
                    if (ord == 0) {
                        SheetModel2 sheet = this.getItem(ord, 0);
                        if (sheet != null) {
                            this.itemStates[nrIdx].setSheetId(sheet.getIndex());
                        }
                    } else if (ord == 10) {
                        this.itemStates[nrIdx].setSheetId(this.itemStates[nrIdx].getOwnerId());
                    }
                }

                int index;
                if (ord == 10) {
                    index = this.indexOfSheetById(this.itemStates[nrIdx].getSheetId());
                    int[] rows = this.itemStates[nrIdx].getRows();
                    if (rows != null && rows.length <= 1) {
                        rows[0] = index;
                    } else {
                        rows = new int[]{index};
                    }

                    this.itemStates[nrIdx].setRows(rows);
                }

                if (this.activeCell == null && this.itemStates[nrIdx].getOwnerId() == this.currentIndex) {
                    this.activeCell = this.getSheetById(this.itemStates[nrIdx].getSheetId());
                    if (nrIdx + 1 < tableCount) {
                        this.activeIndex3 = this.itemStates[nrIdx + 1].getOwnerId();
                    } else if (nrIdx - 1 >= 0) {
                        this.activeIndex3 = this.itemStates[nrIdx - 1].getOwnerId();
                    } else {
                        this.activeIndex3 = this.itemStates[0].getOwnerId();
                    }
                }
            }

        }
    }

    private void flushCells(Vector cells) {
        this.assignUniqueIdsWith(cells, null);
    }

    private void assignUniqueIdsWith(Vector cells, MailCallback listener) {
        if (cells == null) {
            return;
        }

        int n = cells.size();
        int[] tmp = new int[n];

        for (int i = 0; i < n; ++i) {
            SheetModel2 cell = (SheetModel2) cells.get(i);
            cell.loadProperties(listener);
            cell.loadExtras();
            tmp[i] = cell.getIndex();
        }

        // An id already taken by an earlier sheet is moved up in steps of 100 until it is free
        if (this.contextId == -1) {
            for (int k = 0; k < n; ++k) {
                int v = tmp[k];

                for (int j = 0; j < k; ++j) {
                    if (v == tmp[j]) {
                        for (v += 100; this.containsIndex(v, tmp); v += 100) {
                        }

                        ((SheetModel2) cells.get(k)).setStyle(v);
                        tmp[k] = v;
                        break;
                    }
                }
            }
        }
    }

    private boolean containsIndex(int id, int[] ids) {
        for (int i = ids.length - 1; i >= 0; --i) {
            if (id == ids[i]) {
                return true;
            }
        }

        return false;
    }

    private void refreshCells(Vector cells) {
        if (cells == null) {
            return;
        }

        int n = cells.size();

        for (int i = 0; i < n; ++i) {
            ((SheetContent) cells.get(i)).reloadProperties();
        }

    }

    public void setLocked2(boolean locked) {
        this.busy = locked;
    }

    @Override
    public void updateView() {
        if (!this.isHeadless()) {
            EditState.lastEditIndex = -1;
        }

        this.initEditorModule();
        if (!this.isHeadless()) {
            if (UIConstants.OS == 0 || UIConstants.OS == 1) {
                if (!this.isAutoFitEnabled() && this.getViewMode() == 5 && this.getScaleLevel() < 7) {
                    this.setAutoFit(true);
                }
            }

            if (this.chartEditor != null) {
                this.chartEditor.refresh();
                this.chartEditor.setActive(true);
            }

        }
    }

    final void redraw() {
        ActionTarget2.markDirty(this);
        ActionTarget2.refreshWrap(this, true);
        this.updateLayout();
        if (BookRegistry.isSuspended(this.document)) {
            return;
        }

        this.notifyChanged();
    }

    @Override
    public void notifyChanged() {
        int eventType = this.getEventType();
        if (this.isHidden()) {
            if (eventType == 1) {
                return;
            }

            if (!AppContext2.embeddedMode && this.isAutoFitEnabled()) {
                RecalcController.schedule(this, true);
            } else {
                RecalcController.scheduleFull(this);
            }

        } else if (this.cellStyle.getRecordLevel() >= 3 && !this.cellStyle.isPaused()) {
            if (eventType != 1) {
                if (this.isAutoFitEnabled()) {
                    RecalcController.schedule(this, false);
                } else if (eventType == 1) {
                    RecalcController.scheduleAuto(this);
                } else {
                    RecalcController.scheduleFull(this);
                }
            } else {
                RecalcController.scheduleManual(this);
            }

        } else {
            RecalcController.schedule(this, false);
        }
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    @Override
    public CellStyle2 resolveCellStyle(SheetModel2 owner, int col, int row, CellStyle2 dest, boolean applyExcStyle) {
        CellStyle2 rawResult = this.getCellStyle(owner, col, row, dest, 10);
        if (rawResult == null) {
            rawResult = this.getCellStyle(owner, col, row, dest, 14);
        }

        if (rawResult != null) {
            if (applyExcStyle) {
                CellStyle2 tmp = rawResult;
                this.getCellStyle(owner, col, row, tmp, 4);
                rawResult = tmp;
            }

            return rawResult;
        } else {
            CellStyle2 entry = this.sheetView.lookupStyle(owner.getFormatAt(col, row));
            CellStyle2 resultDoor;
            if (dest != null) {
                dest.copyFrom(entry);
                if (applyExcStyle) {
                    this.getCellStyle(owner, col, row, dest, 4);
                }

                resultDoor = dest;
            } else {
                if (applyExcStyle) {
                    resultDoor = (CellStyle2) entry.clone();
                    this.getCellStyle(owner, col, row, resultDoor, 4);
                    return resultDoor;
                }

                resultDoor = entry;
            }

            return resultDoor;
        }
    }

    @Override
    public void setText(int row, int col, String value) {
        SheetModel2 sheet = this.getActiveSheet();
        int cursorRow = sheet.getActiveRow();
        int cursorCol = sheet.getActiveColumn();
        if (RefKeys.find(sheet, cursorRow, cursorCol, 16) == null) {
            return;
        }

        Vector rows = this.getActiveSheetRows();
        if (rows == null) {
            return;
        }

        CellRange[] ranges = new CellRange[rows.size()];
        rows.toArray(ranges);
        Object blocked = this.getCellValues(this.getSelectedCells(), ranges, 75);
        if (blocked != null) {
            return;
        }

        DataSeries sd = new DataSeries(row, col);
        Object oldValue = sheet.getCellValue(cursorRow, cursorCol);
        this.activeCell.setCellValue(cursorRow, cursorCol, sd);
        AppContext2 app = this.getAppContext();
        app.getEditLog().record(this.document, sheet.getIndex(), cursorRow, cursorCol, sd, value);
        Object editor = this.findEntry(25);
        if (editor == null) {
            new SheetEditHandler(this);
        }

        RecalcController.recordEdit(this.getAppContext(), oldValue, this.document.getTitle(), sheet.getIndex(), cursorRow, cursorCol, sd);
        sheet.invalidateRows(cursorRow, cursorRow, null);
        sheet.markDirty(2L);
        ClipItemFactory.refresh(this.getAppContext());
        this.updateDisplay();
        ColorSetter.apply(this, row);
    }

    @Override
    public SheetModel2 addCellWithRange(int tableID, DoorData data) {
        SheetModel2 sheet = this.getSheetById(tableID);
        if (sheet == null) {
            byte type = SheetUtils.getRowLimitType(tableID);
            sheet = new SheetContent(this, tableID, data, type);
            if (type == 0) {
                if (this.items == null) {
                    this.items = new Vector();
                }

                this.items.add(sheet);
            } else if (type == 20) {
                if (this.sparseCells == null) {
                    this.sparseCells = new IntObjectTable();
                }

                this.sparseCells.put(tableID, sheet);
            } else if (type == 10) {
                if (this.dependentItems == null) {
                    this.dependentItems = new Vector();
                }

                this.dependentItems.add(sheet);
            }
        }

        return sheet;
    }


    @Override
    public void onRenamed(String oldPath, String newPath) {
        if (oldPath == null || newPath == null)
            return;
        int sepIdx = Math.max(oldPath.lastIndexOf("/"), oldPath.lastIndexOf(java.io.File.separator));
        String newDir = sepIdx < 0 ? "" : oldPath.substring(0, sepIdx + 1);
        String oldFileName = oldPath.substring(sepIdx + 1, oldPath.length());
        String editorName = document.getTitle();
        String pathName = document.getPathName();

        Vector apps = AppContext2.instances;
        // Walks every application context and every open document, so chart links in other
        // workbooks that point at the renamed file are updated as well.
        for (int i = apps.size(); i-- > 0; ) {
            AppContext2 ctx = (AppContext2) apps.get(i);
            if (ctx == null)
                continue;
            Vector temps = ctx.getDocumentManager().getVisibleBinders();
            for (int j = temps.size() - 1; j >= 0; j--) {
                Document2 doc = (Document2) temps.get(j);
                SpreadsheetView view = doc != null ? doc.getView() : null;
                if (view == null)
                    continue;
                ChartEditor ce = (ChartEditor) view.getChartEditor();
                if (ce != null) {
                    ce.updateLinks(newDir, oldFileName, editorName, pathName);
                }
                // Only this workbook's own sheets and dependent sheets are notified. Arrays are
                // copied first so the notification does not walk the live vectors.
                if (view == this) {
                    int itemCount = items != null ? items.size() : 0;
                    if (itemCount > 0) {
                        SheetModel2 ws[] = new SheetModel2[itemCount];
                        items.toArray(ws);
                        SheetOps.notifyCustomShapes(this, false, ws, currentIndex);
                    }
                    int daCount = dependentItems != null ? dependentItems.size() : 0;
                    if (daCount > 0) {
                        SheetModel2 ws[] = new SheetModel2[daCount];
                        dependentItems.toArray(ws);
                        SheetOps.notifyCustomShapes(this, false, ws, currentIndex);
                    }
                }

                if (isBorderTracking()) {
                    BorderMatcher.renameLinks(view, oldPath, newPath);
                }
            }
        }
        // Both the default undo manager and the embedded one store paths, so each must swap the
        // old path for the new one, or a later undo would target the stale file.
        InsertQueue mgr = SheetFormulaUtil.getDefaultUndoManager(getAppContext());
        if (mgr != null) {
            mgr.replaceEntry(oldPath, newPath);
        }
        mgr = (InsertQueue) (getAppContext().getAttribute("EmbedSSUndoManager"));
        if (mgr != null) {
            mgr.replaceEntry(oldPath, newPath);
        }
        CellEditor2.this.fireEvent(null, 1, null);
    }

    @Override
    public void applyValues(int[] ids, int[] flags) {
        if (ids == null || flags == null) {
            return;
        }
        int shid;
        SheetModel2 model;
        // ids holds pairs and only the odd slots are read as sheet ids. A length below 2 does
        // nothing.
        for (int i = 1; i < ids.length; i += 2) {
            shid = ids[i];
            model = getSheetById(shid);
            model.isDefault(flags);
        }
    }

    /**
     * Whether the log sheet (日志) that addLogSheet adds stands in the book: set when addLogSheet
     * has made it, cleared when deleteLogSheet has removed it (recalculate and update remove it
     * first thing).
     */
    private boolean logActive;

    private boolean hasLogSheet() {
        return logActive;
    }

    private void setLogActive(boolean active) {
        logActive = active;
    }

    @Override
    public SheetModel2 addLogSheet() {
        if (hasLogSheet()) return null;
        SheetModel2 sheet = insertShape(null);
        if (sheet != null) {
            int nameIdx = 2;
            SheetModel2 s;
            int size = items.size();
            for (int i = 0; i < size; i++) {
                s = (SheetModel2) items.get(i);
                // Any older sheet already holding the log name is renamed with a suffix counting
                // up from 2 before the new sheet takes the plain name, so names stay unique.
                if (s.getName().equals("\u65e5\u5fd7")) {
                    applyRename(s, "\u65e5\u5fd7" + nameIdx++);
                }
            }
            applyRename(sheet, "\u65e5\u5fd7");
            setLogActive(true);
        }
        return sheet;
    }

    @Override
    public void deleteLogSheet() {
        if (!hasLogSheet()) return;
        int len = items.size();
        int[] sh = new int[1];
        for (int i = 0; i < len; i++) {
            SheetModel2 s = (SheetModel2) items.get(i);
            if (s.getName().equals("\u65e5\u5fd7")) {
                doRemoveSheets(new SheetModel2[]{s});
                if (SheetUtils.getRowLimitType(getActiveSheet().getIndex()) == 0) {
                    int idx = getActiveIndex();
                    // Works out the active index after the removal: it falls back to 0 if the log
                    // sheet was the active one, and shifts down by one if the removed sheet came
                    // before it.
                    if (i == idx) {
                        sh[0] = 0;
                    } else {
                        sh[0] = i < idx ? idx - 1 : idx;
                    }
                    selectItemAt(getCurrentIndex(), sh[0]);
                    relinkViews(new int[]{s.getIndex()}, getActiveId());
                    refreshCells(sh);
                } else {
                    // Under the other row-limit type the selection is left alone and views that
                    // referenced the removed sheet are relinked to the first sheet.
                    relinkViews(new int[]{s.getIndex()}, ((SheetModel2) items.get(0)).getIndex());
                }
                fireModelChange(4, getCurrentIndex());
                // Disposed only after views are relinked and listeners are told, since both still
                // need the sheet's id.
                s.dispose();
                getAppContext().getEventCenter().fireDocumentChanged(getDocument(), null);
                setLogActive(false);
                return;
            }
        }
    }

    @Override
    public boolean hasInvalidSelection() {
        return isInvalidSelection(getSelectedRanges());
    }

    /**
     * One region never conflicts. With two or more, mixing full rows or columns with plain ranges,
     * or any overlap, is refused; each check shows its own message before it returns true.
     */
    private boolean isInvalidSelection(CellRange[] regions) {
        if (regions.length < 2) return false;

        if (!checkMixedSpan(regions) && !checkOverlap(regions))
            return false;

        return true;
    }

    private boolean checkMixedSpan(CellRange[] regions) {
        int typeFlag = -1;
        for (int i = 0, len = regions.length; i < len; i++) {
            // Full rows and full columns both count as type 1, so they may be mixed with each
            // other but not with ordinary ranges.
            if (regions[i].isEntireRow() || regions[i].isEntireColumn()) {
                if (typeFlag == 0) {
                    MessageBox.show("w10293");
                    return true;
                }
                typeFlag = 1;
            } else {
                if (typeFlag == 1) {
                    MessageBox.show("w10293");
                    return true;
                }
                typeFlag = 0;
            }
        }
        return false;
    }

    private boolean checkOverlap(CellRange[] regions) {
        for (int i = 0, len = regions.length; i < len; i++) {
            for (int j = i + 1; j < len; j++) {
                if (regions[i].intersects(regions[j])) {
                    MessageBox.show("w10292");
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean checkInsertCapacity() {
        boolean fits = true;
        for (int i = 0; i < 4; i++) {
            // maps the loop index onto the four shift directions 4, 2, 8 and 6
            int dir = ((i & 1) == 0 ? 1 : 0) << 1 | ((i & 2) == 0 ? 1 : 0);
            if (dir == 0) {
                dir = 4;
            } else if (dir == 1) {
                dir = 2;
            } else if (dir == 2) {
                dir = 8;
            } else if (dir == 3) {
                dir = 6;
            }
            CellRange[] ranges = rangesForDirection(getSelectedRanges(), dir);
            if (!fitsCapacity(getSelectedCells(), ranges)) {
                fits = false;
                break;
            }
        }
        if (!fits) {
            MessageBox.show("w10004");
            return false;
        }
        return true;
    }

    /**
     * The limits are 16384 columns and 1048576 rows. Sizes are summed over all regions, but start
     * and extent come from the last region visited, which is regions[0]. Returns false only when
     * all four bits are set on the combined models.
     */
    private boolean fitsCapacity(SheetModel2[] models, CellRange[] regions) {
        byte overflowBits = 0;
        for (int i = 0; i < models.length; i++) {
            SheetModel2 model = models[i];
            int col = 0, row = 0, width = 0, height = 0, totalWidth = 0, totalHeight = 0;
            for (int ri = regions.length; ri-- > 0; ) {
                CellRange r = regions[ri];
                // Here col holds the start row and row holds the start column, and width and
                // height likewise hold the row and column counts; the checks below rely on this
                // crossed naming.
                col = r.getStartRow();
                row = r.getStartColumn();
                width = r.getRowCount();
                height = r.getColumnCount();
                totalWidth += width;
                totalHeight += height;
            }

            if (model.getUsedColumnCount() + totalHeight > 16384) overflowBits |= 0x1;
            if (model.getUsedRowCount() + totalWidth > 1048576) overflowBits |= 0x2;
            if (model.findColumn(col, col + width - 1) + totalHeight > 16384) overflowBits |= 0x4;
            if (model.findRow(row, row + height - 1) + totalWidth > 1048576) overflowBits |= 0x8;
        }
        return overflowBits != 0xF;
    }

    /**
     * Unlike fitsCapacity, this fails as soon as one model overflows along the single axis chosen
     * by target. Targets 2, 101 and 102 check rows, 4 checks columns, and 6 and 8 check the row or
     * column counts inside the selected band.
     */
    private boolean fitsCapacityFor(SheetModel2[] models, CellRange[] regions, int target) {
        for (int i = 0; i < models.length; i++) {
            SheetModel2 model = models[i];
            int row = 0, col = 0, width = 0, height = 0, totalWidth = 0, totalHeight = 0;
            for (int ri = regions.length; ri-- > 0; ) {
                CellRange r = regions[ri];
                row = r.getStartRow();
                col = r.getStartColumn();
                width = r.getRowCount();
                height = r.getColumnCount();
                totalWidth += width;
                totalHeight += height;
            }

            if (target == 2 || target == 101 || target == 102) {
                if (model.getUsedRowCount() + totalWidth > 1048576) return false;
            } else if (target == 4) {
                if (model.getUsedColumnCount() + totalHeight > 16384) return false;
            } else if (target == 6) {
                if (model.findRow(col, col + height - 1) + totalWidth > 1048576) return false;
            } else if (target == 8) {
                if (model.findColumn(row, row + width - 1) + totalHeight > 16384) return false;
            }
        }
        return true;
    }

    @Override
    public boolean isSelectedIndex(int idx) {
        int[] sel = getSelectedIndices();
        for (int i = 0; i < sel.length; i++) {
            if (idx == sel[i]) return true;
        }
        return false;
    }

    private boolean allSelectedDeletable() {
        int len = items.size();
        for (int i = 0; i < len; i++) {
            if (!((SheetModel2) items.get(i)).isHidden() && !isSelectedIndex(i)) return false;
        }
        return true;
    }

    @Override
    public CellStyle2 getPasteInfo(int shapeId, int x, int y) {
        SheetModel2 model = getSheetById(shapeId);
        CellStyle2 cstyle;
        CellStyle2 pinfo;
        if (model != null) {
            cstyle = sheetView.getCellStyleFlag(model.getCellObject(x, y), true);
            if (cstyle != null && cstyle.hasLink) {
                pinfo = new CellStyle2(document);
                pinfo.hasLink = true;
                pinfo.linkRow = cstyle.linkRow;
                pinfo.linkColumn = cstyle.linkColumn;
                return pinfo;
            }
        }
        return null;
    }

    @Override
    public String getDefaultName() {
        String base = ChartDialogLabels.positionLabels[5];
        // Peeks at the next chart number without storing the array, so calling this twice returns
        // the same name until renameNewSheet commits one.
        int nextNumber = allocateSheetNumber(colWidths)[0];
        return base + nextNumber;
    }

    private void renameNewSheet(SheetModel2 sheet) {
        boolean isChart = sheet.isChartSheet();
        if (isChart) {
            colWidths = allocateSheetNumber(colWidths);
            sheet.setName(ChartDialogLabels.positionLabels[5] + colWidths[0]);
        } else {
            rowHeights = allocateSheetNumber(rowHeights);
            sheet.setName("\u5de5\u4f5c\u8868" + rowHeights[0]);
        }
    }

    // Slot 0 holds the number handed out last, the rest are the used numbers in ascending order.
    private int[] allocateSheetNumber(int[] numbers) {
        if (numbers == null) {
            numbers = new int[2];
            numbers[0] = numbers[1] = 1;
            return numbers;
        }
        // The scan starts at last-handed-out + 1, so a gap below that number is not reused until
        // slot 0 falls behind it.
        int expected = numbers[0] + 1;
        int len = numbers.length;
        for (int i = 1; i < len; i++) {
            if (numbers[i] == expected) {
                expected++;
                continue;
            }
            if (numbers[i] > expected) {
                int[] temp = new int[len + 1];
                System.arraycopy(numbers, 1, temp, 1, i - 1);
                temp[i] = expected;
                temp[0] = expected;
                System.arraycopy(numbers, i, temp, i + 1, len - i);
                return temp;
            }
        }
        // No gap after slot 0, so the next number is appended at the end; the array always grows
        // by one and the caller must store the result.
        int[] temp = new int[len + 1];
        System.arraycopy(numbers, 1, temp, 1, len - 1);
        temp[len] = expected;
        temp[0] = expected;
        return temp;
    }

    @Override
    public boolean renameSheet(SheetModel2 shape, String name) {
        if (shape == null || name == null) return false;
        if (!SheetUtils.isValidName(name)) return false;
        SheetModel2 shape2 = null;

        int size = items.size();
        for (int i = 0; i < size; i++) {
            shape2 = (SheetModel2) items.get(i);
            // Compared with normalisation against every other sheet; renaming a sheet to its own
            // name is allowed because the identical instance is skipped.
            if (shape != shape2 && SheetUtils.equalsNormalized(name, shape2.getName())) {
                return false;
            }
        }

        boolean b = applyRename(shape, name);
        if (b) {
            AppContext2 ctx = getAppContext();
            ctx.getEventCenter().fireDocumentChanged(document, null);
            return true;
        }
        return false;
    }

    private boolean applyRename(SheetModel2 shape, String name) {
        try {
            // Name references are updated before the sheet's name changes, because they are looked
            // up by the old name; failures here do not stop the rename.
            SheetNameUpdater.rename(getAppContext(), shape.getName(), name);
        } catch (Exception e) {
        }
        if (!name.equals(shape.getName())) {
            SheetOps.renameTarget(this, shape.getName(), name);
            shape.setName(name);
            applyChanges(new SheetModel2[]{shape}, null, 81, null);
            // Records the new name's number so later default names skip it.
            updateSheetNumber(shape);
        }
        refreshState();
        try {
            SheetChangeNotifier.sheetRenamed(document, shape);
        } catch (Exception e) {
        }
        fireModelChange(2, getCurrentIndex());
        return true;
    }

    private void refreshSheetNumbers(Vector items) {
        if (items == null) return;
        for (int i = items.size() - 1; i >= 0; i--) {
            updateSheetNumber((SheetModel2) items.get(i));
        }
    }

    private void updateSheetNumber(SheetModel2 model) {
        String name = model.getName();
        if (name == null) return;
        // Names are compared after half-width conversion and lower-casing, so a full-width or
        // upper-case prefix still counts against the same counter.
        name = SheetUtils.toHalfWidth(name).toLowerCase();
        boolean isChart = false;
        // A name only counts as a chart name if the chart prefix is followed by an integer;
        // otherwise it is offered to the worksheet counter, which ignores it unless it matches
        // that prefix.
        if (name.startsWith(ChartDialogLabels.positionLabels[5].toLowerCase())) {
            try {
                isChart = ColorUtil.toInteger(name.substring(ChartDialogLabels.positionLabels[5].length())) != null;
            } catch (Exception exception) {
            }
        }
        if (isChart) {
            colWidths = insertSheetNumber(ChartDialogLabels.positionLabels[5].toLowerCase(), name, colWidths);
        } else {
            rowHeights = insertSheetNumber("\u5de5\u4f5c\u8868".toLowerCase(), name, rowHeights);
        }
    }

    /**
     * Keeps slots 1.. sorted and unique. Slot 0 is left unchanged, and a fresh array starts it at
     * 0, so the next allocation scans up from 1. Names without the prefix, with a non-numeric
     * suffix, or with a number of zero or less leave the array as it is.
     */
    private int[] insertSheetNumber(String pre, String name, int numbers[]) {
        int preLen = pre.length();
        try {
            Integer num;
            if (name.startsWith(pre) && (num = ColorUtil.toInteger(name.substring(preLen))) != null) {
                int n = num.intValue();
                // Zero and negative suffixes are never recorded, so they can never collide with
                // numbers that are handed out.
                if (n <= 0) return numbers;
                if (numbers == null) {
                    numbers = new int[2];
                    numbers[0] = 0;
                    numbers[1] = n;
                    return numbers;
                }
                int len = numbers.length;
                for (int i = 1; i < len; i++) {
                    // A duplicate number returns the same array, so renaming a sheet to a name
                    // that is already recorded does not grow it.
                    if (n == numbers[i]) {
                        return numbers;
                    } else if (n < numbers[i]) {
                        int[] dst = new int[len + 1];
                        System.arraycopy(numbers, 0, dst, 0, i);
                        dst[i] = n;
                        System.arraycopy(numbers, i, dst, i + 1, len - i);
                        return dst;
                    }
                }
                int[] dst = new int[len + 1];
                System.arraycopy(numbers, 0, dst, 0, len);
                dst[len] = n;
                return dst;
            }
        } catch (Exception e) {
        }
        return numbers;
    }

    private void updateLayout() {
        if (items == null && dependentItems == null) {
            return;
        }
        // A full recalculation is forced in simple mode for shared, non-single selection, and
        // otherwise also when the style level is below 3 or it is locked.
        boolean fullRecalc = false;
        if (isSimpleMode()) {
            if (isShared() && getSelectionMode() != 1) {
                fullRecalc = true;
            }
        } else {
            if (cellStyle.getLevel() < 3 || cellStyle.isLocked()) {
                fullRecalc = true;
            }
            if (getSelectionMode() != 1 && isShared()) {
                fullRecalc = true;
            }
        }
        Vector v = new Vector();
        if (items != null) v.addAll(items);
        if (dependentItems != null) v.addAll(dependentItems);
        RecalcController.applyGroupChange(this, (SheetModel2[]) v.toArray(new SheetModel2[v.size()]), true);
        if (fullRecalc) {
            FormulaRecalc.recalculate(this, v);
        } else {
            FormulaRecalc.recalcAndNotify(this, v, false, true);
        }
    }

    private void refreshItems(Vector items, boolean all) {
        if (items == null) {
            return;
        }
        if (chartEditor == null || chartEditor.isActive()) {
            FormulaRecalc.updateCellsWithMode(this, items, all);
        }
    }

    @Override
    public boolean tryDrop(SheetModel2 model, int x, int y) {
        SheetEditHandler handler;
        // Dropping is refused if the cell already has a type-20 value; otherwise any existing cell
        // object is removed before the rectangle is reapplied.
        Object obj = getCellValue(model, new CellRange(x, y, x, y), 20);
        if (obj != null) return false;
        if ((handler = (SheetEditHandler) findEntry(25)) != null) {
            handler.removeCellObject(model, x, y, model.getCellObject(x, y));
        }
        RecalcController.applyRect(this, model, x, y, x, y);
        model.markDirty(33554434L);
        return true;
    }

    /** The text at the index of the book's name list (the index a name token holds); null past its end. */
    @Override
    public String getNameAt(int index) {
        return ((AttributeStore) sheetView).getName(index);
    }

    @Override
    public void setNamesFromText(Object obj) {
        String str = "";
        SheetModel2 model;
        if (obj instanceof String && (str = (String) obj).length() > 0) {
            int rightLen;
            String status;
            while (str.length() > 0) {
                // Each record is "<id char><name>\n". Parsing stops at the first record without a
                // newline or with an empty line, so a trailing part without a newline is ignored.
                rightLen = str.indexOf("\n");

                if (rightLen <= 0) {
                    break;
                } else {
                    status = str.substring(0, rightLen);
                    model = getSheetById(status.charAt(0));
                    if (model != null) {
                        model.setName(status.substring(1, rightLen));
                    }
                    str = str.substring(rightLen + 1, str.length());
                }
            }
        }
    }

    @Override
    public SheetModel2 getCurrentShape() {
        if (!canAddItems()) {
            MessageBox.show("w10714");
            return null;
        }
        return activeCell != null ? createShapes(activeCell.getIndex(), getSelectedIndices())
                : null;
    }

    @Override
    public void addShape(SheetModel2 shape) {
        if (isProtected()) {
            MessageBox.show("w11414");
            return;
        }
        // Adding is blocked once more than 65536 sheets exist.
        if (items.size() > 65536) {
            MessageBox.show("w10714");
            return;
        }
        insertShape(shape);
    }

    private SheetModel2 insertShape(SheetModel2 model) {
        int[] sh = model == null ? new int[]{-1}
                : new int[]{indexOfSheetById(model.getIndex())};

        return createShapes(model == null ? -1 : model.getIndex(), sh);
    }

    @Override
    public SheetModel2 createShapes(int anchor, int[] sh) {
        if (isProtected()) {
            MessageBox.show("w11414");
            return null;
        }
        // The undo record is '2', a NUL, then the encoded anchor followed by one encoded index per
        // inserted sheet.
        String undoStr = String.valueOf('2') + '\0'
                + DoorsUtil.toCode(anchor);
        boolean asc = isDescending();
        int idx = getSheets().size();
        SheetModel2 shape = null;
        AppContext2 ctx = getAppContext();
        if (anchor == -1) {
            shape = insertSheet(anchor, asc ? sh[0] : idx, (byte) 0);
            SheetOps.collectHitRegions(this, false, false);
            SheetOps.refreshAllViews(ctx);
            selectIfValid(getCurrentIndex(), shape);
            setFlags(2097152L);
            fireModelChange(3, getCurrentIndex());
            ctx.getEventCenter().fireSheetInserted(document, shape);
            ctx.getEventCenter().fireDocumentChanged(document, null);
            try {
                SheetChangeNotifier.sheetsInserted(document, new SheetModel2[]{shape});
            } catch (Exception e) {
            }
            refreshState();
            // Here idx is the count taken before the insert, so idx - 1 is the last old position
            // and not the new sheet's own index.
            CellSyncSender.storeMacro(this, undoStr + (idx - 1), null);
            CellSyncSender.recordInsert(this, undoStr + (idx - 1), getSheetIds(), getActiveSheetRows(), null, null);
            return shape;
        } else {
            int aIdx = indexOfSheetById(anchor);
            idx += sh.length;
            SheetModel2[] models = new SheetModel2[sh.length];
            for (int i = 0; i < sh.length; i++) {
                // When not ascending, indexes count down from the old count plus the number of
                // sheets, so the sheets are placed in reverse order at the end.
                idx = asc ? sh[i] : idx - 1;
                undoStr += DoorsUtil.toCode(idx);
                models[i] = insertSheet(aIdx++, idx, (byte) 0);
                if (shape == null) shape = models[i];
            }
            SheetOps.collectHitRegions(this, false, false);
            SheetOps.refreshAllViews(ctx);
            selectIfValid(getCurrentIndex(), shape);
            setFlags(2097152L);
            ctx.getEventCenter().fireSheetInserted(document, shape);
            ctx.getEventCenter().fireDocumentChanged(document, null);
            try {
                SheetChangeNotifier.sheetsInserted(document, models);
            } catch (Exception e) {
            }
            refreshState();
            CellSyncSender.storeMacro(this, undoStr, null);
            CellSyncSender.dispatchByFlags(this, undoStr, null, getDocument().getOpenMode());
            return shape;
        }
    }

    @Override
    public SheetModel2[] createShapeRange(int total, int count) {
        if (count <= 0) {
            return null;
        }
        String undoStr = String.valueOf('2') + '\0'
                + DoorsUtil.toCode(getActiveSheetIdFor(total));
        // Starts one past the final count and decrements first, so the recorded indexes run from
        // count + n - 1 down to count.
        int idx = getSheets().size() + count;
        SheetModel2[] models = new SheetModel2[count];
        for (int i = 0; i < count; i++) {
            idx--;
            undoStr += DoorsUtil.toCode(idx);
            // With total -1 every sheet uses -1 as its position; otherwise the positions run on
            // from total.
            models[i] = insertSheet(total == -1 ? total : total++, idx, (byte) 0);
        }
        selectIfValid(getCurrentIndex(), models[0]);
        setFlags(2097152L);
        SheetOps.collectHitRegions(this, false, false);
        SheetOps.refreshAllViews(getAppContext());
        getAppContext().getEventCenter().fireDocumentChanged(getDocument(), null);
        try {
            SheetChangeNotifier.sheetsInserted(document, models);
        } catch (Exception e) {
        }
        refreshState();
        CellSyncSender.storeMacro(this, undoStr, null);
        CellSyncSender.dispatchByFlags(this, undoStr, null, getDocument().getOpenMode());
        return models;
    }

    @Override
    public SheetModel2 createShape() {
        SheetModel2 shape = createDefaultShape();
        return shape;
    }

    @Override
    public SheetModel2 createDefaultShape() {
        return createShapeAt(-1);
    }

    @Override
    public SheetModel2 createShapeAt(int pos) {
        return createStyledShapeAt(pos, (byte) 0);
    }

    @Override
    public SheetModel2 createStyledShape(byte flags) {
        return createStyledShapeAt(-1, flags);
    }

    @Override
    public SheetModel2 createStyledShapeAt(int pos, byte flags) {
        SheetModel2 model = insertSheet(pos, getSheets().size(), flags);
        SheetOps.collectHitRegions(this, false, false);
        SheetOps.refreshAllViews(getAppContext());
        fireModelChange(3, getCurrentIndex());
        getAppContext().getEventCenter().fireDocumentChanged(getDocument(), null);
        String str = String.valueOf('2') + '\0'
                + DoorsUtil.toCode(-1) + DoorsUtil.toCode(model.getIndex());
        CellSyncSender.storeMacro(this, str, null);
        CellSyncSender.dispatchByFlags(this, str, null, getDocument().getOpenMode());
        try {
            SheetChangeNotifier.sheetsInserted(document, new SheetModel2[]{model});
        } catch (Exception e) {
        }
        return model;
    }

	@Override
	public SheetModel2 copySheet(SheetModel2 source) {
		if (isProtected()) {
			MessageBox.show("w11414");
			return null;
		}
		if (items.size() > 65536)
			return null;
		SheetModel2 sheet;
		sheet = insertSheet(indexOfSheet(source), getInsertIndex(), (byte) 1);
		AttributeTable[] attrTables = (AttributeTable[]) sheet.getAttributeTable();
		for (int i = 0; i < attrTables.length; i++) {
			attrTables[i].setSelected(false);
			attrTables[i].setDirty(false);
		}
		sheet.setModified(true);
		SheetOps.collectHitRegions(this, false, false);
		SheetOps.refreshAllViews(getAppContext());
		try {
			SheetEvents.notifySheetsAdded(document, new SheetModel2[] { sheet });
		} catch (Exception e) {
		}
		String txt = new StringBuilder(String.valueOf(String.valueOf('2'))).append('\u0001').append(DoorsUtil.toCode(source.getIndex()))
				.append(DoorsUtil.toCode(sheet.getIndex())).toString();
		CellSyncSender.storeMacro(this, txt, null);
		CellSyncSender.dispatchByFlags(this, txt, null, getDocument().getOpenMode());
		return sheet;
	}

	@Override
	public SheetModel2 insertSheet(int index, int name, byte sheetType) {
		SheetModel2 sheet;
		if (items.size() > 65536)
			return null;
		if (attached)
			sheet = new SheetContent(this, name, ((WorkbookDocument) document).indexOfSheet(this));
		else
			sheet = new SheetContent(this, name);
		sheet.setSheetType(sheetType);
		renameNewSheet(sheet);
		sheet.setInitialized(true);
		if (index == -1) {
			items.add(sheet);
		} else {
			items.add(index, sheet);
		}
		if (itemStates != null && !isLocalMode()) {
			for (int i = 0, len = itemStates.length; i < len; i++) {
				if (SheetUtils.getRowLimitType(itemStates[i].getMode()) == 0) {
					sheet.setLayoutCode(itemStates[i].getCode());
				}
			}
		}
		adjustReferences(itemStates, items, index, currentIndex, 0);
		PrintJobUtil.notifyAdded(index != -1 ? index : items.size() - 1, this);
		document.fireEvent(32, sheet);
		AppContext2 appContext = getAppContext();
		if (appContext.getDocumentManager().isSupported())
			ApplicationFactory.createWorksheetHandle(appContext, document, sheet);
		return sheet;
	}

	@Override
	public void activateSheet(int mode) {
		if (isProtected()) {
			MessageBox.show("w11414");
			return;
		}
		getAppContext().setRefreshEnabled(false);
		int id = getActiveSheet().getIndex();
		refreshLayout();
		if (cellStyle != null) {
			int[] selected = getSelectedIndices();
			buildSheetKey(id, mode, selected);
			String t1 = new StringBuilder(String.valueOf(DoorsUtil.toCode(id))).append((char) mode).toString();
			CellSyncSender.broadcastIntsGridWith(this, String.valueOf('4'), selected, null, t1, null);
			CellSyncSender.sendGridRoute(this, String.valueOf('4'), selected, null, t1, null);
		}
		MacroHelper.notifySheetActivated(this, getName(), mode == items.size() ? null : ((SheetModel2) items.get(mode)).getName());
		getAppContext().setRefreshEnabled(true);
	}

	@Override
	public String buildSheetKey(int id, int mode, int[] selected) {
		String numStr = new StringBuilder().append((char) mode).toString();
		SheetModel2 sheet = getSheetById(id);
		selectIfValid(getCurrentIndex(), sheet);
		String arg1 = moveSheets(mode, selected);
		return new StringBuilder(String.valueOf(numStr)).append(arg1).toString();
	}

	/**
	 * 重排整理选中的工作表,将它们移动到index指定的目标索引位置
	 *
	 * @param index    目标索引位置
	 * @param selected 所选中的工作表索引
	 * @return 所移动工作表索引组成的字符串
	 */
	@Override
	public String moveSheets(int index, final int[] selected) {
		String idStr = "";
		Vector tmp_items = new Vector();
		int targetIndex;
		targetIndex = index;
		Arrays.sort(selected);
		boolean moveForward = false;
		int diff = 0;
		for (int i = selected.length; i-- > 0;) {
			int s = selected[i];
			if (s > index) {
				moveForward = true;
			}
			idStr = new StringBuilder(String.valueOf(idStr)).append((char) s).toString();
			tmp_items.add(0, getItem((byte) 0, s));
			if (s < targetIndex) {
				diff++;
			}
		}
		Vector itemsBak = (Vector) items.clone();
		items.removeAll(tmp_items);
		int moveIndex = targetIndex - diff;
		if (moveIndex >= items.size()) {
			items.addAll(tmp_items);
		} else {
			items.addAll(moveIndex, tmp_items);
		}
		for (int i = selected.length; i-- > 0;) {
			PrintJobUtil.notifyReplaced(selected[i], indexOfSheet((SheetModel2) tmp_items.get(i)), this);
		}
		Object[] updates = SheetOps.collectHitRegions(this, moveForward, true);
		SheetOps.refreshAllViews(getAppContext());
		CellRefs.updateSheetReferences(this, updates);
		RecalcController.applyGroupChange(this, null, false);
		RecalcController.onSheetChanged(this);
		adjustReferences(itemStates, itemsBak, indexOfSheet((SheetModel2) tmp_items.get(0)), currentIndex, 2);

		setFlags(2097152L);
		refreshLayout();
		getAppContext().getSheetManager().refreshSheetView(document, null);

		ClipItemFactory.rebuildClips(this, getAppContext());
		return idStr;
	}

	/**
	 *
	 * 删除所选择的工作表
	 *
	 */

	@Override
	public Object deleteSheets() {
		return (removeSheets(null));
	}

	/**
	 * 删除所给的数据表，参数为 null 时删除所选的数据表。 <br>
	 *
	 * @param removeCells 要删除的数据表。
	 * @return 操作失败时为 false，未确认删除时为提示的键，否则为 null。
	 */

	@Override
	public Object removeSheets(SheetModel2[] removeCells) {
		if (items.size() == getSelectedIndices().length) {
			if (getAppContext().getSheetManager().checkRemove(document, document, true) != 0) {
				return false;
			}
		} else if (allSelectedDeletable()) {
			MessageBox.show("w10149");
			return false;
		}
		if (removeCells == null) {
			removeCells = getSelectedCells();
		}
		if (getCellValues(removeCells, null, 16) != null && MessageBox.show("w20176") != 0) {
			return "w20176";
		}
		setLocked2(true);
		return finishRemove(getActiveSheet(), removeCells);
	}

	@Override
	public void removeSheetAt(int index) {
		removeSheetAndUpdate(index, true);
	}

	@Override
	public void removeSheetAndUpdate(int index, boolean flag) {
		SheetModel2 sheet = getSheetById(index);
		if (sheet == null) {
			return;
		}
		byte type = SheetUtils.getRowLimitType(index);
		if (type == 20) {
			if (cellMap != null) {
				cellMap.remove(index);
			}
			sheet.dispose();
			sheet = null;
		} else if (type == 10 && dependentItems != null) {
			SheetFormulaUtil.getCurrentUndoManager(getAppContext()).removeAndRefresh(getName(), index);
			releaseIndex(index);
			if (flag) {
				if (index == activeIndex3) {
					if (itemStates.length - 1 >= 0) {
						currentIndex = itemStates[itemStates.length - 1].getCode();
					} else {
						currentIndex = 0;
					}
				} else
					currentIndex = activeIndex3;
			}
			adjustReferences(itemStates, null, indexOfSheet(sheet), index, 1);
			Vector vector = new Vector();
			vector.add(sheet);
			refreshItems(vector, false);
			dependentItems.remove(sheet);
		}
	}

	private Object finishRemove(SheetModel2 activeSheet, SheetModel2[] sheets) {
		getAppContext().setRefreshEnabled(false);
		int[] toRemove = new int[sheets.length];
		for (int i = 0; i < sheets.length; i++) {
			toRemove[i] = sheets[i].getIndex();
		}
		if (!removeSheetsByIds(toRemove)) {
			return false;
		}
		final int sheetId = activeSheet.getIndex();
		CellSyncSender.broadcastIntsGrid(this, String.valueOf('5'), toRemove, null, DoorsUtil.toCode(sheetId));
		CellSyncSender.sendGridRoute(this, String.valueOf('5'), toRemove, null, DoorsUtil.toCode(sheetId), null);
		getAppContext().setRefreshEnabled(true);
		MacroHelper.refreshMacros(getAppContext());
		return null;
	}

	/* 检查所选的工作表是否可以删除 */
	private boolean canRemoveSheets(SheetModel2[] sheets) {
		if (getItemCount() == sheets.length) {
			if (getAppContext().getSheetManager().checkRemove(document, document, false) == 1) {
				if (hasChanges()) {
					if (MessageBox.show("q51436") == 1) {
						return false;
					}
				}
			}
			return true;
		}
		if (containsAllVisible(sheets)) {
			MessageBox.show("w10149");
		}
		return true;
	}

	private boolean containsAllVisible(SheetModel2[] sheets) {
		SheetModel2 sheet;
		int size = items.size();
		for (int i = 0; i < size; i++) {
			sheet = (SheetModel2) items.get(i);
			if (sheet.isLocked()) {
				continue;
			}
			boolean r = true;
			for (int j = sheets.length - 1; j >= 0; j--) {
				if (sheet == sheets[j]) {
					r = false;
					break;
				}
			}
			if (r) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void removeSheetObjects(SheetModel2[] arg) {
		if (arg == null) {
			return;
		}
		int length = arg.length;
		int[] ids = new int[length];
		for (int i = 0; i < length; i++) {
			ids[i] = arg[i].getIndex();
		}
		removeSheetsByIds(ids);
	}

	/**
	 * 删除与给定的参数相匹配的所有数据表。
	 *
	 * @param ids 删除表的ID。参数为 null 值或者0长度时将不发生任何操作。
	 * @return 操作是否成功。
	 */

	@Override
	public boolean removeSheetsByIds(int[] ids) {
		int length;
		if (ids == null || (length = ids.length) <= 0) {
			return false;
		}
		SheetModel2[] sheets = new SheetModel2[length];
		for (int i = 0; i < length; i++) {
			sheets[i] = getSheetById(ids[i]);
			if (!sheets[i].isRemovable()) {
				return false;
			}
		}
		if (items.size() == length) {
			FormulaRecalc.updateCells(this, items);
			RecalcController.updateLinkedCells(getAppContext(), this);
			cleanupTable();
			return false;
		}
		boolean su = isEnabled();
		setEnabled(false);
		try {
			int id = activeCell.getIndex();
			int index = 0;
			boolean changeIndex = false;
			for (int i = 0; i < length; i++) {
				if (ids[i] == id) {
					changeIndex = true;
					break;
				}
			}
			if ((index = doRemoveSheets(sheets)) == -1) {
				return false;
			}
			if (!changeIndex) {
				index = indexOfSheetById(id);
			}
			if (SheetUtils.getRowLimitType(getCurrentIndex()) != 0) {
				setSelectedIndex(0);
			}
			selectNearest(getCurrentIndex(), index);
			int id0 = getActiveId();
			LayoutSettings state = findLayout(getCurrentIndex());
			if (state != null && SheetUtils.getRowLimitType(state.getMode()) == 0) {
				state.setValues(new int[] { items.indexOf(activeCell) });
			}
			if (SheetUtils.getRowLimitType(id0) != 0) {
				id0 = ((SheetModel2) items.get(0)).getIndex();
			}
			relinkViews(ids, id0);
			setFlags(2097152L);
			getAppContext().getSheetManager().refreshSheetView(getDocument(), null);
			SheetFormulaUtil.repaintAll(getAppContext());
			fireModelChange(4, getCurrentIndex());
		} finally {
			setEnabled(su);
		}
		disposeSheets(sheets);
		return true;
	}

	private int doRemoveSheets(SheetModel2[] removeCells) {
		try {
			SheetEvents.notifySheetsRemoved(document, removeCells);
		} catch (Exception e) {
		}
		fireEvent(removeCells, 3, null);
		Vector vector = new Vector();
		int length = removeCells.length;
		int[] toRemove = new int[length];
		for (int i = 0; i < length; i++) {
			toRemove[i] = removeCells[i].getIndex();
			vector.add(removeCells[i]);
		}
		FormulaRecalc.updateCells(this, vector);
		AppContext2 context = getAppContext();
		if (!embedded) {
			document.getSheetStore().removeSheets(removeCells);
			CellRefs.updateRangeReferences(this, toRemove);
			ClipItemFactory.rebuildClips(this, context);
			ClipItemFactory.refresh(context);
			if (!context.flagSet.isSet(4)) {
				ClipItem ci = context.getClipBoard().getClip(context);
				if (ci != null && ci.getAssistant() instanceof CellBlock) {
					CellBlock cb = (CellBlock) ci.getAssistant();
					if (!cb.isEmpty() && !cb.isLinked()) {
						context.getClipBoard().deleteClip(context, 0);
					}
				}
			}
			context.getClipBoard().deleteSheetUpdate(document);

			PrintNames names = PrintNames.find(this);
			if (names != null) {
				names.removeNamesForSheets(removeCells);
			}
			new WorkbookContext(context, getName(), toRemove).execute();
			if (SheetFormulaUtil.getCurrentUndoManager(getAppContext()) != null) {
				SheetFormulaUtil.getCurrentUndoManager(context).refreshAll();
			}
		}
		int ri = 0;
		String[] names = new String[length];
		for (int i = 0; i < length; i++) {
			if ((ri = indexOfSheet(removeCells[i])) != -1) {
				adjustReferences(itemStates, items, ri, currentIndex, 1);
				PrintJobUtil.notifyRemoved(ri, this);
				SheetViewDialog.resetViewReferences(this, removeCells[i].getIndex());
				Object tmp0 = getAttr(removeCells[i].getIndex(), 201, 42);
				if (tmp0 instanceof Integer) {
					PageSetup.resetIndex(document, (Integer) tmp0);
				}
				items.remove(removeCells[i]);
				names[i] = removeCells[i].getName();
				stopOleObjects(removeCells[i]);
			}
		}
		SheetOps.removeEntries(this, names);
		SheetOps.refreshAllViews(context);
		RecalcController.applyGroupChange(this, removeCells, false);
		RecalcController.onSheetChanged(this);

		return ri;
	}

	private void disposeSheets(SheetModel2[] sheets) {
		if (sheets == null) {
			return;
		}
		for (int i = sheets.length - 1; i >= 0; i--) {
			sheets[i].dispose();
			sheets[i] = null;
		}
	}

	@Override
	public void notifySheetSelected(int i) {
		String sheetName = null;
		if (i != -1) {
			SheetModel2 sheet = getSheetByIndex(i);
			if (sheet != null)
				sheetName = sheet.getName();
		}
		SheetOps.copySheetTo(this, this, sheetName);
	}

	public Object[] addTempSheets(int index, SheetModel2[] sheets, int startIndex, boolean doNotify) {
		if (index == -1)
			index = dependentItems != null ? dependentItems.size() : 0;
		SheetModel2 sheet, newSheet = null;
		IntList idList = new IntList();
		int auId = isLocalMode() ? startIndex : getLastIndex();
		int update = 0;
		for (int i = sheets.length - 1; i >= 0; i--) {
			sheet = sheets[i];
			idList.add(sheet.getIndex());
			idList.add(auId);
			sheet = (SheetContent) sheet.duplicate(this, auId, null);
			sheet.setName("\u5de5\u4f5c\u8868" + auId); // 新建表单
			sheet.setSheetType((byte) 10);
			if (dependentItems == null)
				dependentItems = new Vector();
			update = 1;
			dependentItems.add(index, sheet);
			newSheet = sheet;
			auId++;
		}
		if (update != 0) {
			if (doNotify)
				SheetOps.refreshShapes(this);
			SheetOps.collectHitRegions(this, false, false);
		}
		setFlags(2097152L);
		refreshLayout();
		return new Object[] { newSheet, idList.toArray() };
	}

	@Override
	public Object[] copySheetsTo(int index, SheetModel2[] sheets, int start, boolean includeStyle, SpreadsheetView fromView) {
		return copySheetsInto(index, sheets, start, includeStyle, fromView, 0, null);
	}

	public Object[] copySheetsInto(int index, SheetModel2[] sheets, int start, boolean includeStyle, SpreadsheetView fromView, int mode,
			String text) {
		if (mode < 0)
			index = -1;
		if (index == -1)
			index = items != null ? items.size() : 0;
		SheetModel2 sheet, newSheet = null;
		IntList idList = new IntList();
		int auId = isLocalMode() ? start : getInsertIndex();
		int update = 0;
		for (int i = sheets.length - 1; i >= 0; i--) {
			sheet = sheets[i];
			idList.add(sheet.getIndex());
			idList.add(attached ? sheet.getIndex() : auId + i);
			sheet = (SheetContent) sheet.duplicate(this, attached ? sheet.getIndex() : auId + i, fromView);
			if (this != fromView) {
				int colorIndex = sheets[i].getColorIndex();
				if (colorIndex < 0)
					colorIndex = fromView.getDefaultColorIndex();
				CellStyle2 style = fromView.getSheetFlags().getStyle(colorIndex);
				sheet.setColor(colorConverter.toColor(style));
			}
			if (!attached || !includeStyle) {
				if (mode < 0)
					sheet = applySheetName(text, sheet);
				else if (mode == 0)
					sheet = uniqueSheetName(sheet);
				else
					sheet = nameFromFileName(sheet, mode == 1, fromView.getDocument().getFileName());
			}
			if (items == null)
				items = new Vector();
			update = 1;
			if (attached) {
				Enumeration em = items.elements();
				if (em != null) {
					while (em.hasMoreElements()) {
						SheetModel2 s = (SheetModel2) em.nextElement();
						if (s.getIndex() == sheet.getIndex())
							items.remove(s);
					}
				}
			}
			items.add(index, sheet);
			newSheet = sheet;
		}
		if (update != 0) {
			if (includeStyle)
				SheetOps.refreshShapes(this);
			SheetOps.collectHitRegions(this, false, false);
		}
		setFlags(2097152L);
		refreshLayout();
		return new Object[] { newSheet, idList.toArray() };
	}

	@Override
	public void updateSheetsFrom(Vector vector) {
		updateSheets(vector, false);
	}

	@Override
	public void updateSheets(Vector vector, boolean loop) {
		int[] index = getSelectedIndices();
		SheetModel2 sheet;
		for (int i = 0; i < index.length; i++) {
			sheet = getSheetByIndex(index[i]);
			if (sheet != null)
				sheet.addObjects(vector, loop);
		}
	}

	@Override
	public Vector getActiveSheetRows() {
		SheetModel2 activeSheet = getActiveSheet();
		return activeSheet != null ? activeSheet.getObjectList() : null;
	}

	@Override
	public CellRange[] getActiveSheetRanges() {
		SheetModel2 activeSheet = getActiveSheet();
		return activeSheet != null ? activeSheet.getSelectedRanges() : null;
	}

	@Override
	public int[] getSheetIds() {
		int size = items.size();
		int[] tmp_ids = new int[size];
		for (int i = 0; i < size; i++) {
			tmp_ids[i] = ((SheetModel2) items.get(i)).getIndex();
		}
		return tmp_ids;
	}

	@Override
	public int indexOfSheetName(String name) {
		if (name == null || name.length() == 0)
			return -1;
		int ids = items.size();
		while (ids-- > 0) {
			if (SheetUtils.equalsNormalized(name, ((SheetModel2) items.get(ids)).getName()))
				return ids;
		}
		return -1;
	}

	@Override
	public SheetModel2 getSheetByRegion(int index) {
		LayoutSettings state = findLayout(index);
		if (state != null)
			return getSheetById(state.getMode());
		return null;
	}

	@Override
	public SheetModel2 getActiveSheet() {
		activeCell = getSheetByRegion(getCurrentIndex());
		if (activeCell == null) {
			if (items != null && items.size() > 0) {
				activeCell = (SheetModel2) items.get(0);
			}
		}
		return activeCell;
	}

	@Override
	public SheetModel2 getTempSheetByName(String tableName) {
		return findSheetByName(dependentItems, tableName);
	}

	@Override
	public SheetModel2 getSheetByName(String tableName) {
		return findSheetByName(items, tableName);
	}

	private SheetModel2 findSheetByName(Vector vector, String name) {
		int i;
		SheetModel2 sheet;

		if (vector == null || name == null || name.length() == 0)
			return null;

		i = vector.size();
		while (i-- > 0) {
			sheet = (SheetModel2) vector.get(i);
			if (SheetUtils.equalsNormalized(name, sheet.getName())) {
				return sheet;
			}
		}

		return null;
	}

	@Override
	public Vector getSheets() {
		return items;
	}

	@Override
	public Vector getShapeList() {
		if (cellMap != null) {
			Object[] objects = cellMap.values();
			int size = objects.length;
			Vector vector = new Vector(size);
			for (int i = 0; i < size; i++) {
				vector.add((SheetModel2) objects[i]);
			}
			return vector;
		} else {
			return null;
		}

	}

	@Override
	public Vector getWorkSheets() {
		return dependentItems;
	}

	@Override
	public SheetModel2 uniqueSheetName(SheetModel2 sheet) {
		String oldName = sheet.getName();
		String newName = getAppContext().getSheetManager().uniqueName(getDocument(), 0, oldName, sheet);
		if (oldName != newName) {
			sheet.setName(newName);
		}
		updateSheetNumber(sheet);
		return sheet;
	}

	public SheetModel2 nameFromFileName(SheetModel2 sheet, boolean after, String fileName) {
		String oldName = sheet.getName(); // old sheet name
		int dot = fileName.lastIndexOf(".");
		String fileExtName = dot >= 0 ? fileName.substring(0, dot) : fileName; // file name
		String newName = after ? oldName.concat("_").concat(fileExtName) : fileExtName.concat("_").concat(oldName);
		if (oldName != newName) {
			sheet.setName(newName);
		}
		updateSheetNumber(sheet);
		return sheet;

	}

	public SheetModel2 applySheetName(String name, SheetModel2 sheet) {
		name = getAppContext().getSheetManager().uniqueName(getDocument(), 0, name, sheet);
		sheet.setName(name);
		updateSheetNumber(sheet);
		return sheet;
	}

	@Override
	public int getSheetIdByName(String name) {
		SheetModel2 sheet = getSheetByName(name);
		return sheet == null ? -100 : sheet.getIndex();
	}

	/**
	 * 根据编号获取数据表。
	 *
	 * @param id 数据表的编号。
	 * @return 数据表对象。
	 */
	@Override
	public SheetModel2 getSheetById(int id) {
		byte type = SheetUtils.getRowLimitType(id);
		if (type == 0) {
			return findSheetInList(items, id);
		} else if (type == 20) {
			if (cellMap != null) {
				return (SheetModel2) cellMap.get(id);
			}
		} else if (type == 10) {
			return findSheetInList(dependentItems, id);
		}
		return null;
	}

	private SheetModel2 findSheetInList(Vector list, int id) {
		if (list == null) {
			return null;
		}
		// 查找索引相同的值
		if (id <= list.size() && id > 0) {
			SheetModel2 sheet = (SheetModel2) list.get(id - 1);
			if (sheet != null && sheet.getIndex() == id) {
				return sheet;
			}
		}
		int size = list.size();
		while (size-- > 0) {
			SheetModel2 sheet = (SheetModel2) list.get(size);
			if (sheet != null && sheet.getIndex() == id) {
				return sheet;
			}
		}
		return null;
	}

	@Override
	public int indexOfSheetById(int id) {
		byte type = SheetUtils.getRowLimitType(id);
		int index;
		if (type == 0) {
			index = indexOfSheetIdInList(items, id);
		} else if (type == 10) {
			index = indexOfSheetIdInList(dependentItems, id);
		} else {
			return -1;
		}
		return index;
	}

	private int indexOfSheetIdInList(Vector list, int id) {
		if (list != null) {
			int size = list.size();
			while (size-- > 0) {
				SheetModel2 sheet = (SheetModel2) list.get(size);
				if (sheet.getIndex() == id) {
					return size;
				}
			}
		}
		return -1;
	}

	@Override
	public int indexOfSheet(SheetModel2 sheet) {
		if (sheet == null) {
			return -1;
		}
		if (sheet.isDataSheet()) {
			return indexOfSheetObject(items, sheet);
		} else if (sheet.isTempSheet()) {
			return indexOfSheetObject(dependentItems, sheet);
		} else {
			return -1;
		}
	}

	private int indexOfSheetObject(Vector list, SheetModel2 sheet) {
		if (list != null) {
			int size = list.size();
			while (size-- > 0) {
				if (list.get(size) == sheet) {
					return size;
				}
			}
		}
		return -1;
	}

	@Override
	public int getActiveSheetIdFor(int index) {
		SheetModel2 source = getActiveSheet();
		if (getActiveSheet() == null) {
			return -1;
		}
		int tid = SheetUtils.getRowLimitType(source.getIndex());
		return getSheetIdByType((byte) tid, index);
	}

	@Override
	public int getSheetIdByType(byte scopeType, int activeIndex) {
		SheetModel2 sheet = getItem(scopeType, activeIndex);
		return sheet != null ? sheet.getIndex() : -1;
	}

	@Override
	public SheetModel2 getSheetByIndex(int index) {
		SheetModel2 sheet = getActiveSheet();
		byte type;
		if (sheet != null) {
			type = SheetUtils.getRowLimitType(sheet.getIndex());
			return getItem(type, index);
		}
		return null;
	}

	@Override
	public Vector getSwapped() {
		PrintNames printNames = (PrintNames) findEntry(3);
		if(printNames==null){
			return null;
		}
		return printNames.getAllNames();
	}

	public Vector getSortVector(){
		return dirtyCells;		
	}

	public void setSortVector(Vector vector){
		dirtyCells=vector;
	}

	@Override
	public byte[] loadBytes(SheetModel2 sheet, String name) {
        DefinedName obj = null;
        PrintNames printNames=PrintNames.find(this);
        if(printNames==null){
        	return null;
        }
        obj=printNames.findName(sheet,name);
        if(obj!=null){
        	return obj.getBytes();
        }
        return null;
    }

	@Override
	public SheetStorage loadSource(SheetModel2 sheet, String name) {
        DefinedName obj = null;
        PrintNames printNames=PrintNames.find(this);
        if(printNames==null){
        	return null;
        }
        obj=printNames.findName(sheet,name);
        if(obj!=null){
        	return obj.getStorage();
        }
        return null;
    }

	@Override
	public byte[] loadBytesWithFlag(SheetModel2 sheet, int cellX, int cellY, String name, byte type) {
        DefinedName obj = null;
        PrintNames printNames=PrintNames.find(this);
        if(printNames==null){
        	return null;
        }
        obj=printNames.findName(sheet,name);
        if(obj!=null){
        	return obj.getBytes();
        }
        return null;
    }

	@Override
	public void setPendingData(Vector names) {
		this.names=names;
		setPropertyValues(0, 21, names!=null?names.toArray():null);
		refreshLayout();
	}

	@Override
	public boolean commitEdits(boolean flag) {
        // Each entry is renamed through a prompt. Cancelling any prompt (a null result) stops and
        // returns false, leaving earlier renames in place.
        Vector list =getSwapped();
        int n = (list != null) ? list.size() : 0;
        if (n == 0) {
            return true;
        }
        SheetClipboard entry = null;
        String str = null;
        for (int i = 0; i < n; i++) {
            entry = (SheetClipboard) list.get(i);
            if (entry != null) {
                SheetModel2 sheet = getSheetById(entry.getSize());
                str = PrintNames.promptNewName(this, sheet, entry.getText(), flag);
                if (str == null) {
                    return false;
                }
                ((AttributeStore)sheetView).setName(entry.getText(), str);
                entry.setText(str);
            }
        }
        return  ((AttributeStore)sheetView).resolveNames(flag); 
    }

	@Override
	public boolean validateName(String name) {
        return ((AttributeStore)sheetView).containsName(name);
    }

	public void renameEntry(String oldName, String newName) {
        ((AttributeStore)sheetView).setName(oldName, newName);
	}

	private void initPopup() {
        baseStyle=new CellStyle2(this);
        baseStyle.visible = true;
        baseStyle.locked = true;
        baseStyle.enabledFlag = true;
        baseStyle.borderFlag = true;
        baseStyle.shadowFlag = true;
        activeIndex = sheetView.indexOfStyle(baseStyle);
        // The index returned for baseStyle is stored as property 1,2 so later lookups can find the
        // default style.
        setAttr(0, 1, 2, activeIndex);
        loaded=true;
        try{
        	// The class is loaded by name and failures are ignored, so a missing class leaves the
        	// view fully initialised.
        	Class.forName("g.a4.r.d").getConstructor(SpreadsheetView.class).newInstance(this);
        }catch (Exception ex){}
    }

	@Override
	public boolean isProtected() {
        // Property 1,11 holds the protection data. Element 0 carries option bits (structure,
        // password) and element 1 is a count; null means unprotected.
        int[] protection=(int[])getAttr(0, 1, 11);
        if (protection != null) {
            int options = protection[0];
            if ((options & ProtectWorkbookDialog.STRUCTURE_FLAG) != 0) { //工作簿结构已被保护, 不能 ...
                return true;
            }
       }
        return false;
    }

	@Override
	public boolean isLocked3() {
        int[] protection=(int[])getAttr(0, 1, 11);
        if (protection != null) {
            int options = protection[0];
            if ((options & ProtectWorkbookDialog.PASSWORD_FLAG) != 0) {
                return true;
            }
       }
        return false;
    }

	public boolean hasRows() {
        int[] protection = (int[])getAttr(0, 1, 11);
        if (protection != null) {
            int count = protection[1];
            if (count > 0) {
                return true;
            }
        }
        return false;
    }

	@Override
	public boolean supportsUndo() {
        return false;
    }

	@Override
	public boolean hasSelectedCells() {
        if (items == null) {
            return false;
        }
        for (int i = items.size() - 1; i >= 0; --i) {
            SheetModel2 sheet = (SheetModel2)items.get(i);
            if (sheet.isDirty()) {
                return true;
            }
        }
        return false;
    }

	@Override
	public void setRowHeight() {
		boolean save=isEnabled();
        setEnabled(false);
        try{
            CompoundEdit edit = new CompoundEdit();
            int[] indices = getSelectedIndices();
            for (int i = 0; i < indices.length; i++) {
                SheetModel2 sheet = getSheetByIndex(indices[i]);
                ((SheetShapeModel)sheet.getShapeModel()).getCommentModel().setOwner(null);
                sheet.recordRowHeight(edit);
                edit.addEdit(((SheetShapeModel)sheet.getShapeModel()).getCommentModel().snapshot());
            }
            
            edit.end();
            SheetFormulaUtil.applyToSheet(edit, this, "\u8BBE\u7F6E\u884C\u9AD8"); //设置行高
            ColorSetter.commitRowHeights(getAppContext());
        }finally{
          	setEnabled(save);		
        }
    }

	@Override
	public void setColumnWidth() {
		boolean save=isEnabled();
        setEnabled(false);
        try{
            CompoundEdit edit = new CompoundEdit();
            int[] indices = getSelectedIndices();
            for (int i = 0; i < indices.length; i++) {
                SheetModel2 sheet = getSheetByIndex(indices[i]);
                ((SheetShapeModel)sheet.getShapeModel()).getCommentModel().setOwner(null);
                sheet.recordColumnWidth(edit);
                edit.addEdit(((SheetShapeModel)sheet.getShapeModel()).getCommentModel().snapshot());
            }
            
            edit.end();
            SheetFormulaUtil.applyToSheet(edit, this, "\u8BBE\u7F6E\u5217\u5BBD"); //设置列宽
            ColorSetter.commitColumnWidths(getAppContext());
        }finally{
          	setEnabled(save);		
        }
    }

	@Override
	public void setColumnWidthTo(int width) {
		boolean save=isEnabled();
        setEnabled(false);
        try{
            CompoundEdit edit = new CompoundEdit();
            int[] indices = getSelectedIndices();
            for (int i = 0; i < indices.length; i++) {
                SheetModel2 sheet = getSheetByIndex(indices[i]);
                ((SheetShapeModel)sheet.getShapeModel()).getCommentModel().setOwner(null);
                sheet.applyColumnWidth(width,edit);
                edit.addEdit(((SheetShapeModel)sheet.getShapeModel()).getCommentModel().snapshot());
            }
            edit.end();
            SheetFormulaUtil.applyToSheet(edit, this, "\u8BBE\u7F6E\u5217\u5BBD"); //设置列宽
            ColorSetter.commitColumnWidth(getAppContext(), width);
            fireUpdate(this, new Object[] {5, Integer.valueOf(width)});
        }finally{
          	setEnabled(save);		
        }
    }

	@Override
	public void setRowHeightTo(int height) {
		boolean save=isEnabled();
        setEnabled(false);
        try{
            CompoundEdit edit = new CompoundEdit();
            int[] indices = getSelectedIndices(); 
            for (int i = 0; i < indices.length; i++) {
                applyRowHeight(getSheetByIndex(indices[i]),height,edit);
            }
            edit.end();
            SheetFormulaUtil.applyToSheet(edit, this, "\u8BBE\u7F6E\u884C\u9AD8"); //设置行高
            ColorSetter.commitRowHeight(getAppContext(), height);
            fireUpdate(this, new Object[]{4, height});
        } finally{
          	setEnabled(save);		
        }
    }

	@Override
	public void applyRowHeight(SheetModel2 sheet, int height, CompoundEdit edit){
		boolean save = isEnabled();
        setEnabled(false);
        try{
            ((SheetShapeModel)sheet.getShapeModel()).getCommentModel().setOwner(null);
            sheet.applyRowHeightEdit(height, edit);
            ActionList actions = ((SheetShapeModel)sheet.getShapeModel()).getCommentModel().snapshot();
            if (edit != null) 
            	edit.addEdit(actions);
	     }finally{
	    	 setEnabled(save);		
	     }
    }

	@Override
	public void setRowHeightByIndex(int height) {
		// The height is packed as a single char, with negatives clamped to 0, followed by "1".
		CellSyncSender.sendPlainVectors(this, String.valueOf('\6'), getIndices(getSelectedCells()), getActiveSheetRows(), String.valueOf((char)(height<0?0:height))+"1", null);
		CompoundEdit edit = new CompoundEdit();
		applyFormatToCells(height, getSelectedIndices(), getActiveSheetRanges(), edit);
		edit.end();
		SheetFormulaUtil.applyToSheet(edit, this, "\u8BBE\u7F6E\u884C\u9AD8"); //设置行高
		MacroRowOps.setRowHeight(getAppContext(), height);
		fireUpdate(this, new Object[]{2, height});
	}

	@Override
	public void applyFormatToCells(int height, int[] indices, CellRange[] ranges, CompoundEdit edit){
		boolean save = isEnabled();
        setEnabled(false);
        try{
        	for (int i = 0; i < indices.length; i++) {
        		SheetModel2 sheet = getSheetByIndex(indices[i]); 
        		// Ranges resolved for this sheet replace the given ones; when resolution returns
        		// null, the shared ranges are used.
        		CellRange _ranges[] = getDataRanges(sheet,ranges,null,13);
        		sheet.applyFormatAt(height, _ranges!=null?_ranges:ranges, edit);
        	}
        	
        	refreshLayout();
        }finally{
	    	 setEnabled(save);		
	    }
	}

	@Override
	public void setColumnWidthAt(int width) {
		CompoundEdit edit = new CompoundEdit();
		applyColumnFormat(width, getSelectedIndices(), getActiveSheetRanges(), edit);		
		edit.end();
		SheetFormulaUtil.applyToSheet(edit, this, "\u8BBE\u7F6E\u5217\u5BBD"); //设置列宽
		MacroColumnOps.setColumnWidth(getAppContext(), width);
		fireUpdate(this, new Object[]{3, width});
	}

	@Override
	public void applyColumnFormat(int width, int[] indices, CellRange[] ranges, CompoundEdit edit){
		boolean save = isEnabled();
        setEnabled(false);
        try{
        	for (int i = 0; i < indices.length; i++) {
        		getSheetByIndex(indices[i]).setColumnWidths(width, ranges, edit);
        	}
        	refreshLayout();
        }finally{
	    	 setEnabled(save);		
	    }
	}

	@Override
	public void refreshCells(int[] indices) {
		refreshCellsWithFlags(indices, 0L);
	}

	@Override
	public void refreshCellsWithFlags(int[] indices, long flags) {
		refreshRange(indices, currentIndex, flags);
	}

	@Override
	public void refreshRange(int[] indices, int flag, long flags) {
        validateSelection(indices);
        // Bit 2097152 applies the selection to all layers of row-limit type 0. Without it, only
        // the layer named by flag is updated. applyChange runs only for positive flags, so 0 means
        // a plain selection change.
        if ((flags & 2097152L) != 0L) {
            for (int i = itemStates.length - 1; i >= 0; i--) {
                if (itemStates[i] != null && SheetUtils.getRowLimitType(itemStates[i].getMode()) == 0) {
                    itemStates[i].setValues(indices);
                }
            }
        }
        else {
            LayoutSettings pair = findLayout(flag);
            if (pair != null) {
                pair.setValues(indices);
            }
        }
        if (flags > 0L) {
            applyChange(flag, flags);
        }
    }

	private void validateSelection(int[] indices) {
        // Only while recalc is enabled and the dirty flag is set is a differing selection passed
        // to MacroRangeOps. Arrays of different length always count as different.
        if (getAppContext().isRecalcEnabled() && getAppContext().isDirtyFlag()) {
            int[] current = getSelectedIndices();
            boolean flag = false;
            if (current.length == indices.length) {
                for (int i = 0; i < current.length; i++) {
                    for (int j = 0; j < indices.length; j++) {
                        if (current[i] != indices[j]) {
                            flag = true;
                            break;
                        }
                    }
                    if (flag) {
                        break;
                    }
                }
            }
            else {
                flag = true;
            }
            if (flag) {
                MacroRangeOps.setRanges(getAppContext(), indices);
            }
        }
    }

	@Override
	public int[] getSelectedIndices() {
        return getIndicesForLayer(currentIndex);
    }

	@Override
	public int[] getIndicesForLayer(int flag) {
        LayoutSettings pair = findLayout(flag);
        // A missing layer yields {0}, a one-element array holding index 0, never null, so callers
        // can always index it.
        return (pair == null) ? new int[1] : pair.getValues();
    }

	@Override
	public SheetModel2[] getSelectedCells() {
        int length = 0;
        int[] indices = getSelectedIndices();
        length = indices.length;
        SheetModel2[] result = new SheetModel2[length];
        
        for (int i = 0; i < length; i++) {
            result[i] = getSheetByIndex(indices[i]);
            // If any selected position has no sheet, null is returned for the whole array rather
            // than a partial array.
            if (result[i] == null) {
                return null;
            }
        }
        return result;
    }

	@Override
	public void setSelectedLocked(boolean lock) {
        int[] indices = getSelectedIndices();
        for (int i = 0; i < getSelectedIndices().length; i++) {
        	getSheetByIndex(indices[i]).setSelected(lock);
        }
	}

	/**
	 * Returns 0 when every selected sheet is selected, 1 when none are, and -1 for a mix. A mix is
	 * reported only when a non-selected sheet follows a selected one in the scan.
	 */
	@Override
	public int checkAllSelectedFlag() {
        boolean isAllFlag = false;
        SheetModel2[] cs = getSelectedCells();
        if (cs != null) {
            for (int i = 0; i < cs.length; i++) {
                if (cs[i] != null && cs[i].isSelected()) {
                    isAllFlag = true;
                }
                else if (isAllFlag) {
                    return -1;
                }
            }
        }
        return isAllFlag ? 0 : 1;
    }

	@Override
	public int checkAllSelectedActive() {
        boolean isAllActived = true;
        boolean hasOtherActived = false;
        SheetModel2[] cs = getSelectedCells();
        if (cs != null) {
            for (int i = 0; i < cs.length; i++) {
                if (cs[i] != null && cs[i].getLockState() == 1) {
                    hasOtherActived = true;
                }
                else {
                    isAllActived = false;
                }
            }
            if (!isAllActived && hasOtherActived) {
                return -1;
            }
        }
        return hasOtherActived ? 0 : 1;
    }

	@Override
	public void setSelectedVisible(boolean visible) {
        int[] indices = getSelectedIndices();
        for (int i = 0; i < indices.length; i++) {
            getSheetByIndex(indices[i]).setVisibleAt(visible, currentIndex);
        }
    }

	@Override
	public int checkAllSelectedEnabled() {
        boolean hasEnabled = false;
        int[] indices = getSelectedIndices();
        SheetModel2 sheet;
        for (int i = 0; i < indices.length; i++) {
            sheet = getSheetByIndex(indices[i]);
            if (sheet != null && sheet.isFlagAt(currentIndex)) {
                hasEnabled = true;
            }
            else if (hasEnabled) {
                return -1;
            }
        }
        return hasEnabled ? 0 : 1;
    }

	@Override
	public void setSelectedFlag(boolean flag) {
        int[] indices = getSelectedIndices();
        SheetModel2 sheet;
        for (int i = 0; i < indices.length; i++) {
            sheet = getSheetByIndex(indices[i]);
            if (sheet != null) {
                sheet.setFlagAt(flag, currentIndex);
                // Repaints the full grid extent of 1048576 rows by 16384 columns after the flag
                // changes.
                RangeHelper.refreshCellArea(0, 0, 1048576, 16384, sheet);
            }
        }
    }

	@Override
	public int checkAllSelectedFormat() {
        boolean isAllFormated = false;
        SheetModel2[] cs = getSelectedCells();
        if (cs == null) {
            return 1;
        }
        for (int i = 0; i < cs.length; i++) {
            if (cs[i] != null && cs[i].isEnabledAt(currentIndex)) {
                isAllFormated = true;
            }
            else if (isAllFormated) {
                return -1;
            }
        }
        return isAllFormated ? 0 : 1;
    }

	@Override
	public void applyValue(SheetModel2[] cs, int col, int row, Object value) {
		if(cs == null)
			return;
	    String title=null;
		if(value instanceof MediaObject){
        	title=InsertQueue.describeInsert(null, col, row, 2);
        } else if(value instanceof PictureObject){
        	title=InsertQueue.describeInsert(null, col, row, 1);
        } else{
        	title=InsertQueue.describeInsert(String.valueOf(value), col, row, 3);
        }
		boolean save=isEnabled();
        // Editing is disabled while each copy is written. Pictures and charts are cloned per
        // target sheet so that no two sheets share one object; other values are stored as is. The
        // edit is finished only after the enabled state is restored.
        setEnabled(false);
        Object newValue = null;
        CompoundEdit edit = new CompoundEdit();
        for(int i=cs.length-1; i>=0; i--) {
        	if(value instanceof PictureObject) {
        		PictureObject picOld = (PictureObject) value;
        		newValue = picOld.clone(picOld.getSheet(), -1, cs[i], -1, 0);
        	} else if(value instanceof ChartObject) {
        		ChartObject c = (ChartObject) value;
        		newValue = c.clone(c.getShape(), c.getObjectPointer(), cs[i].getIndex(), -1, 0);
        	} else {
        		newValue = value;
        	}
        	cs[i].setCellWithUndo(col, row, newValue, edit);
            RecalcController.applyRect(this, cs[i], col, row, col, row);
            cs[i].updateCell(col, col, edit);
         }
        setEnabled(save);	
	    edit.end();
	    SheetFormulaUtil.applyToSheet(edit, this,title); 
    }

	private boolean hasUnselectedOther(SheetModel2[] cs) {
        for (int i = items.size() - 1; i >= 0; i--) {
            SheetModel2 sheet = (SheetModel2)items.get(i);
            // The sheet named "日志" never counts as a remaining visible sheet.
            if (!containsCell(cs, sheet) && !sheet.isHidden() && !sheet.getName().equals("日志")) {
                return true;
            }
        }
        return false;
    }

	private boolean containsCell(SheetModel2[] cs, SheetModel2 sheet) {
        for (int i = cs.length - 1; i >= 0; i--) {
            if (sheet == cs[i]) {
                return true;
            }
        }
        return false;
    }

	@Override
	public int[] getCellIndicesByLayer() {
		return getIndices(getSelectedCells());
	}

	@Override
	public Vector getSortedNames() {
		Vector vector = new Vector<>();
		int[] selectedIndices= getSelectedIndices();
		int n1= selectedIndices.length;
		int[] array=new int[n1];
		// Copies the selection and sorts it ascending with a simple exchange sort, so names come
		// out in sheet order without changing the stored selection.
		for (int i = 0; i < array.length; i++) {
			array[i]=selectedIndices[i];
		}
		for (int i = 0; i < array.length; i++) {
			for (int j = i+1; j < array.length; j++) {
				if(array[i]>array[j]){
					int t=array[i];
					array[i]=array[j];
					array[j]=t;
				}
			}
		}
		for (int i = 0; i < array.length; i++) {				
			vector.add(ColorUtil.displayNameOf(getActiveSheetIdFor(array[i])));
		}
		return vector;
	}

	@Override
	public boolean moveCell(SheetModel2 sheet, int sheetIndex, boolean unmove) {
		if(sheet==null)
			return false;
		return moveCells(new SheetModel2[] {sheet}, sheetIndex, unmove);
	}

	private boolean moveCells(SheetModel2[] sheets, int targetIndex, boolean redo) {
		// Hiding (redo true) is refused when it would leave no visible sheet other than those
		// being hidden and the one named "日志"; a message is shown instead.
		if (redo && !hasUnselectedOther(sheets)) {
			MessageBox.show("w10149");
			return false;
		}
		int size = sheets.length;
    	// Walks the sheets in reverse, so the reference adjustment for later positions runs before
    	// earlier ones.
    	while(size-- > 0) {
    		sheets[size].setHidden(redo);
    		stopOleObjects(sheets[size]);
            if (redo) {
            	adjustReferences(itemStates, items, indexOfSheet(sheets[size]), currentIndex, 0);
            	SheetFormulaUtil.getCurrentUndoManager(getAppContext()).addEntry(document.getTitle(), sheets[size].getIndex());
            }
            else {
            	adjustReferences(itemStates, items, indexOfSheet(sheets[size]), currentIndex, 1);
            }
    	}
    	refreshLayout();
        int index;
        // After hiding, the new active sheet is the first one not hidden, scanning forward from
        // the active index and wrapping to 0. This ends because hasUnselectedOther guaranteed that
        // a visible sheet exists.
        if (redo) {
        	index = getActiveIndex();
            while (getSheetByIndex(index).isHidden()) {
            	index++;
                if (index >= items.size()) {
                	index = 0;
                }
            } 
        }
        else {
        	if(!AppContext2.quiet){
        		getAppContext().getWorkbook().recordRemoval(getDocument(), sheets[0]);
        	}
        	index = indexOfSheet(sheets[0]);
        }
        // Flag 2097152 makes refreshRange write the new position into every layer of row-limit
        // type 0, not only the target layer.
        refreshRange(new int[] {index}, targetIndex, 2097152L);
        selectIfValid(targetIndex, getSheetByIndex(index));
        // Notification and the pending workbook record are skipped in quiet mode, matching the
        // skipped removal record above.
        if (!AppContext2.quiet) {
            fireModelChange(9, targetIndex);
            getAppContext().getWorkbook().setPendingRecord(getDocument(), null);            
        }
        return true;
	}

	@Override
	public void reapplyMove() {
		int[] indices = getSelectedIndices();
        SheetModel2[] sheets = new SheetModel2[indices.length];
        for (int i = 0; i < indices.length; i++) {
        	sheets[i] = getSheetByIndex(indices[i]);
        }
        moveCells(sheets, getTargetIndex(), true);
	}

	@Override
	public void moveToSheetByName(String name) {
		AppContext2 c = getAppContext();
		boolean bl = c.isRecalcEnabled();
		// Recalc is switched off around the move so that validateSelection does not record range
		// changes while sheets are re-indexed. It is restored on both paths; the inner restore
		// only lets renameSheet run with recalc back on.
		if(bl){
			c.setRecalcEnabled(false);
		}
	    if (moveCell(getSheetByIndex(indexOfSheetName(name)), getTargetIndex(), false)) {
	    	if(bl){
				c.setRecalcEnabled(true);
			}
        	MacroRangeOps.renameSheet(getAppContext(), name);
        }
	    if(bl){
			c.setRecalcEnabled(true);
		}
	}

	private void adjustReferences(LayoutSettings itemStates[], Vector items, int index, int flag, int type) {
        if (itemStates == null || index < 0) {
            // When the active layer's row-limit type is 10, states of that type only shift their
            // first value down by one when it sits at or past the removed index and is above zero,
            // so it never goes negative; every other adjustment below is skipped.
            return;
        }
        if (SheetUtils.getRowLimitType(flag) == 10) {
            for (int i = itemStates.length - 1; i >= 0; i--) {
                if (itemStates[i] != null && SheetUtils.getRowLimitType(itemStates[i].getMode()) == 10) {
                    int[] values = itemStates[i].getValues();
                    if (values != null && values[0] >= index && values[0] > 0) {
                        values[0]--;
                    }
                }
            }
            return;
        }
        // Works out which visible sheet takes over as the selection when the sheet at index
        // changes state. Type 2 keeps index as it is; other types search forward from index + 1,
        // wrapping to 0, for the first sheet that is not hidden.
        int last = index;
        if (type != 2) {
            int n = items.size();
            if (index + 1 < n) {
                last = index + 1;
                while (((SheetModel2)items.get(last)).isHidden()) {
                    if (++last >= n) {
                        last = 0;
                    }
                }
                // Past the loop, a sheet found after index is stepped back by one, which leaves
                // last equal to index when the next visible sheet sits right after it.
                if (last > index) {
                    --last;
                }
            }
            else {
                for (int i = index - 1; i >= 0; i--) {
                    if (!((SheetModel2)items.get(i)).isHidden()) {
                        last = i;
                        break;
                    }
                }
            }
        }
        for (int i = itemStates.length - 1; i >= 0; i--) {
            if (itemStates[i] != null && SheetUtils.getRowLimitType(itemStates[i].getMode()) == 0) {
                int[] values = itemStates[i].getValues();
                // A layer with no selection is given the single position last, so
                // getIndicesForLayer never returns null for it afterwards.
                if (values == null) {
                    itemStates[i].setValues(new int[] {last});
                }
                else if (type == 2) {
                    // Type 2 walks forward from last past hidden sheets, wrapping to 0. The count
                    // guards against looping forever: after the second wrap, the sheet reached is
                    // made visible so the layer always points at something shown.
                    if (itemStates[i].getCode() == flag) {
                        SheetModel2 sheet = getSheetByIndex(last);
                        int count = 0;
                        while (sheet != null && sheet.isHidden()) {
                            sheet = getSheetByIndex(++last);
                            if (sheet == null) {
                                sheet = getSheetByIndex(last = 0);
                                ++count;
                            }
                            if (count != 2) {
                                continue;
                            }
                            if (sheet != null) {
                                sheet.setHidden(false);
                                break;
                            }
                            break;
                        }
                        itemStates[i].setValues(new int[] {last});
                    }
                    else {
                        // For other layers under type 2, each stored position is remapped through
                        // indexOfSheet on the sheet currently at that slot. Positions at or beyond
                        // items.size() are left untouched.
                        for (int j = values.length - 1; j >= 0; j--) {
                            if (values[j] < items.size()) {
                                values[j] = indexOfSheet((SheetModel2)items.get(values[j]));
                            }
                        }
                    }
                }
                else {
                    // With a single selected position, the layer that owns the change moves to
                    // last. Otherwise, type 0 shifts positions at or after index up by one and
                    // type 1 shifts positions after index down by one. For example, with index 2
                    // and type 1, a stored 5 becomes 4.
                    if (values.length == 1) {
                        if (values[0] == index) {
                            if (itemStates[i].getCode() == flag) {
                                values[0] = last;
                            }
                            else if (type == 0) {
                                values[0] = values[0] + 1;
                            }
                            itemStates[i].setValues(values);
                            continue;
                        }
                        if (values[0] <= index) {
                            continue;
                        }
                        if (type == 0) {
                            values[0] = values[0] + 1;
                        }
                        else {
                            --values[0];
                        }
                        itemStates[i].setValues(values);
                    }
                    else {
                        // With several selected positions, type 0 collapses the selection to one
                        // entry once it hits index. Type 1 removes the entry equal to index: for
                        // example, {1,2,4} with index 2 becomes {1,3}, because 4 is also
                        // decremented as it lies past the removed slot.
                        for (int j = values.length - 1; j >= 0; j--) {
                            if (values[j] == index) {
                                if (type == 0) {
                                    if (itemStates[i].getCode() == flag) {
                                        values = new int[] {index};
                                        break;
                                    }
                                    values = new int[] {values[0]};
                                    break;
                                }
                                else {
                                    int[] t = new int[values.length - 1];
                                    System.arraycopy(values, 0, t, 0, j);
                                    if (j + 1 < values.length) {
                                        System.arraycopy(values, j + 1, t, j, values.length - (j + 1));
                                    }
                                    values = t;
                                }
                            }
                            else if (values[j] > index) {
                                if (type == 0) {
                                    values[j] = values[j] + 1;
                                }
                                else {
                                    --values[j];
                                }
                            }
                        }
                        itemStates[i].setValues(values);
                    }
                }
            }
        }
	}

	private boolean isCellWritable(SheetModel2 cellModel, int col, int row){
		if (cellModel != null) {
			return SheetUtils.isDataLinkType(RangeStyler.resolveStyle(sheetView, cellModel, col, row));
		}
		return false;
	}

    @Override
    public boolean isFormattedNumber(CellStyle2 cellStyle2) {
        // The result is true for valid styles of type 4 or 5, or type 11 when the format category
        // is 4 or 5. A null or invalid style gives false.
        boolean isFormatted = false;
        if (cellStyle2 != null) {
            if (!cellStyle2.valid) {
                isFormatted = false;
            } else if (cellStyle2.typeCode != 4 && cellStyle2.typeCode != 5) {
                if (cellStyle2.typeCode == 11) {
                    int category = CellTextUtil.getFormatType(cellStyle2.formatCode);
                    if (category == 4 || category == 5) {
                        isFormatted = true;
                    }
                } else {
                    isFormatted = false;
                }
            } else {
                isFormatted = true;
            }
        }

        return isFormatted;
    }

    @Override
    public boolean isFormulaOrText(SheetModel2 sheet, int row, int col) {
        boolean isValid = false;
        if (sheet != null) {
            CellStyle2 style = RangeStyler.resolveStyle(sheetView, sheet, row, col);
            // A cell counts as text for type 9, for an explicit text flag, or for the custom
            // format "@". A null style gives false.
            isValid = style == null ? isValid : (style.typeCode == 9 || style.isText || (style.typeCode == 11 && style.formatCode.equals("@")));
        }

        return isValid;
    }

    @Override
    public Object applyInput(Object input, int x, int y, int updateMode, CellStyle2 style, boolean showUI) {
        Vector selection = getActiveSheetRows();
        CellRange[] ranges = new CellRange[selection.size()];
        selection.toArray(ranges);
        return applyCellInput(getSelectedCells(), ranges, input, x, y, updateMode, style, showUI);
    }

    @Override
    public Object applyCellInput(SheetModel2[] sheets, CellRange[] targetRanges, Object input, int mergeMode, int updateMode, int mergeFlag, CellStyle2 cellStyle, boolean showUI) {
        AppContext2.setBusy(true);
        boolean wasEnabled = isEnabled();

        try {
            int inputType = SheetInteractions.checkInput(sheets[0], mergeMode, updateMode, input);
            // A check result of -1 rejects the input with false, and 1 ends quietly with null. A
            // null input cancels the edit.
            if (inputType == -1) {
                return false;
            } else if (inputType == 1) {
                return null;
            } else if (input == null) {
                RecalcController.cancelEdit(getAppContext(), this);
                return null;
            }

            boolean isTextRun = false;
            String inputText;
            if (input instanceof TextRun) {
                inputText = SheetUtils.getTrimmedText((TextRun) input);
                isTextRun = true;
            } else {
                inputText = input.toString();
            }

            // Entering an empty string into a single empty cell, outside array or merge mode, is
            // treated as a cancel rather than a write.
            if (inputText.length() == 0 && mergeFlag == 0 && sheets.length == 1 &&
                    (sheets[0].getCellObject(mergeMode, updateMode) == null || sheets[0].getCellObject(mergeMode, updateMode).getValue() == null)) {
                RecalcController.cancelEdit(getAppContext(), this);
                return null;
            }

            setEnabled(false);
            boolean checkRange = false;
            // Shared or tracked documents check edit rights first, then modify rights. Each
            // refusal returns its message key so callers without UI still see the reason.
            if (mergeFlag == 0 && (DoorStateCache.isShared(this) || DoorStateCache.isTracked(this))) {
                if (!DoorStateCache.isDoorPlacementClear(getName(), sheets, targetRanges)) {
                    if (showUI) {
                        MessageBox.show("w10203");
                    }
                    return "w10203";
                }

                if (!DoorStateCache.canModify(getName(), sheets, targetRanges)) {
                    if (showUI && MessageBox.show("w20013") == 2) {
                        AppContext2 context = getAppContext();
                        if (context != null) {
                            ObjectMediatorHub dataSource = context.getObjectMediatorHub();
                            if (dataSource != null && dataSource instanceof SheetEditView) {
                                SheetEditView editView = (SheetEditView) dataSource;
                                if (editView.hasInstantBarOpen()) {
                                    editView.cleanupEditor();
                                }
                            }
                        }
                    }

                    return "w20013";
                }

                if (DoorStateCache.isTracked(this)) {
                    checkRange = true;
                }
            }

            // On a locked sheet an array entry falls back to mode 1.
            if (this.isLocked2() && mergeFlag == 2) {
                mergeFlag = 1;
            }

            // shortText is the abbreviated input used in undo descriptions, fullText the whole input
            String shortText = "";
            String fullText = "";
            prepareEdit();
            CompoundEdit edit = new CompoundEdit();
            Object data = null;
            if (inputText != null && inputText.length() > 0) {
                try {
                    shortText = inputText;
                    fullText = shortText;
                    // Undo descriptions are capped at 32 characters. A 40-character input keeps
                    // its first 29 characters plus "...", which makes 32.
                    if (shortText.length() > 32) {
                        shortText = shortText.substring(0, 29) + "...";
                    }

                    SheetModel2 sheet = this.getActiveSheet();
                    boolean isInput4Cell = SheetUtils.isTextLiteral(inputText);
                    boolean isDataResult = false;
                    // Input parsed as a value takes this branch. Text literals and writable cells
                    // keep the raw input below.
                    if (!isInput4Cell && !(isDataResult = this.isCellWritable(sheet, mergeMode, updateMode))) {
                        data = FormulaUtil.parseValue(inputText, sheet, mergeFlag == 2 ? (short) 2 : (short) 0);
                        // A parsed number always starts from a fresh style, ignoring the one
                        // passed in.
                        if (data instanceof Number) {
                            cellStyle = new CellStyle2(this);
                            cellStyle.userEntered = true;
                        } else {
                            if (cellStyle == null) {
                                cellStyle = new CellStyle2(this);
                            }

                            cellStyle.userEntered = true;
                            if (data instanceof String) {
                                if (((String) data).length() != 0) {
                                    cellStyle.isText = SheetUtils.isTextLiteral((String) data);
                                    // When parsing left the text unchanged, the original input
                                    // object is kept, which may be a rich text run.
                                    if (data.equals(inputText)) {
                                        data = input;
                                    }
                                } else {
                                    // A parse result that is an empty string stores no value.
                                    data = null;
                                }
                            }
                        }

                        cellStyle.merge(FormulaUtil.getFormat(this, null));
                        int matchFormat = CellTextUtil.matchFormat(inputText, CellTextUtil.getFormatType(cellStyle.formatCode));
                        if (data instanceof Number && matchFormat == 0) {}
                    } else {
                        if (cellStyle == null) {
                            cellStyle = new CellStyle2(this);
                        }

                        cellStyle.userEntered = true;
                        cellStyle.isText = isInput4Cell;
                        if (isDataResult && isTextRun) {
                            // In a writable cell, rich text that parses as a formula is stored as
                            // plain text.
                            if (FormulaUtil.parseFormula(inputText, sheet) instanceof SheetStorage) {
                                data = inputText;
                            } else {
                                data = input;
                            }
                        } else {
                            data = input;
                        }
                    }

                    // Characters 10 and 13 are line feed and carriage return. Multi-line rich text
                    // turns on wrapping.
                    if (isTextRun && (inputText.indexOf(10) != -1 || inputText.indexOf(13) != -1)) {
                        cellStyle.multiLine = true;
                        cellStyle.wrapText = true;
                    }

                    if (cellStyle.isText) {
                        if (data instanceof String) {
                            // Drops the leading character that marked the input as text.
                            data = ((String) data).substring(1);
                        } else if (data instanceof RowSpanElement) {
                            CellTextBuilder.stripQuote(sheet, (RowSpanElement) data);
                        }
                    }

                    // a number typed into a cell keeps the cell's existing number format where it fits
                    if (data instanceof Number) {
                        CellStyle2 style2 = RangeStyler.resolveStyle(sheetView, getActiveSheet(), mergeMode, updateMode);
                        if (style2 != null && style2.valid) {
                            int oldType = style2.typeCode;
                            // A custom format (type 11) is resolved to its underlying type before
                            // the comparisons below.
                            if (oldType == 11) {
                                oldType = CellTextUtil.getFormatType(style2.formatCode);
                            }

                            if (oldType == 11) {
                                // A custom existing format replaces the new style's type only when
                                // the new style is valid and not general or types 4 and 5. For a
                                // custom new style, this happens only when the two cannot be
                                // coerced.
                                if (cellStyle.valid && cellStyle.typeCode != 0 && cellStyle.typeCode != 4 && cellStyle.typeCode != 5) {
                                    boolean ext = true;
                                    if (cellStyle.typeCode == 11) {
                                        ext = !FormulaUtil.canCoerce(style2, cellStyle);
                                    }

                                    if (ext) {
                                        cellStyle.typeCode = oldType;
                                        cellStyle.formatCode = style2.formatCode;
                                    }
                                }
                            } else if (oldType == 9) {
                                // An existing type 9 format makes a typed number be stored as its
                                // input text.
                                data = inputText;
                            } else if (oldType == cellStyle.typeCode) {
                                // Matching types, or the listed compatible pairs, clear the new
                                // style so the cell keeps its current format.
                                cellStyle.valid = false;
                            } else if (oldType == 1 && cellStyle.typeCode == 8) {
                                cellStyle.valid = false;
                            } else if (oldType == 5) {
                                if (CellTextUtil.getFormatType(cellStyle.formatCode) == 4) {
                                    cellStyle.valid = false;
                                }
                            } else if (oldType == 3) {
                                cellStyle.valid = false;
                            } else if (cellStyle.valid) {
                                int newType = cellStyle.typeCode;
                                if (cellStyle.typeCode == 11) {
                                    newType = CellTextUtil.getFormatType(cellStyle.formatCode);
                                }

                                if (newType == 4 && oldType == 4) {
                                    cellStyle.valid = false;
                                }
                            }
                        }
                    }
                } catch (FormatException ex) {
                    // A format error shows the format tooltip when one is available and returns
                    // the exception's value as the result.
                    if (getAppContext().tooltipManager != null && getAppContext().getObjectMediatorHub() != null) {
                        CellFormat cellFormat = getAppContext().tooltipManager.getTooltipFor((SheetEditView) getAppContext().getObjectMediatorHub());
                        if (cellFormat.getToolTipText() != null) {
                            cellFormat.setVisible(true);
                            getAppContext().tooltipManager.setTooltipVisible(true);
                        }
                    }

                    ObjectView pView = this.getSheetView().getActiveEditor();
                    if (pView != null && pView.getSource() instanceof InputPanel) {
                        this.getSheetView().setCurrentSheet(this.getActiveSheet(), 1);
                    }

                    return ex.getValue();
                }
            }

            boolean succeeded;
            // Array entry needs a formula value. Any other value with mode 2 goes to the change
            // builder below.
            if (mergeFlag == 2 && (data instanceof SheetStorage || data instanceof SheetStorage[])) {
                Object errorCode;
                if ((errorCode = this.getCellValuesChecked(sheets, targetRanges, 28, showUI)) != null) {
                    return errorCode;
                }

                boolean applied = RangeHelper.applyArray(this, sheets, targetRanges, data, mergeMode, updateMode, shortText, edit);
                FormulaWriter.record(this.getAppContext(), fullText, data, 2);
                succeeded = applied;
            } else if (mergeFlag != 1 && mergeFlag != 2) {
                boolean isMultiRange = false;
                // If any target range is anything other than the single active cell (mergeMode as
                // row, updateMode as column), only that one cell is written.
                for (int i = targetRanges.length - 1; i >= 0; --i) {
                    CellRange cRect = targetRanges[i];
                    if (cRect.getStartRow() != cRect.getEndRow() || cRect.getStartCol() != cRect.getEndCol() ||
                            cRect.getStartRow() != mergeMode || cRect.getStartCol() != updateMode) {
                        isMultiRange = true;
                        break;
                    }
                }

                // Every later check, notification and undo record uses this reduced range list.
                CellRange[] realRanges = isMultiRange ? new CellRange[]{new CellRange(mergeMode, updateMode, mergeMode, updateMode)} : targetRanges;
                Object errorCode;
                if ((errorCode = this.getCellValuesChecked(sheets, realRanges, 26, showUI)) != null) {
                    return errorCode;
                }

                this.notifyRangeChange(sheets, realRanges, 26, true, edit);
                if (checkRange) {
                    // In tracked mode the cell must be reserved first. Failure returns false
                    // before any cell changes.
                    if (!DoorStateCache.reserveRange(this.getAppContext(), this.getName(), this.getChildren(), mergeMode, updateMode, mergeMode, updateMode)) {
                        return false;
                    }

                    edit.add(DoorStateCache.takeRecord(this));
                }

                int len = sheets.length;
                CellData[] oldDatas = new CellData[len];
                Object realData = data;

                for (int i = 0; i < len; ++i) {
                    boolean optimizable = false;
                    SheetModel2 sheet = sheets[i];
                    if (!sheet.isReadonlyCell()) {
                        // With an array of storages, sheet i takes element i, so the array needs
                        // at least as many elements as there are sheets.
                        if (realData instanceof SheetStorage[]) {
                            data = ((SheetStorage[]) realData)[i];
                        }

                        edit.add(new CellStateUndo(sheet, mergeMode, updateMode, mergeMode, updateMode));
                        CellStyle2 style2 = sheet.getCellStyle(mergeMode, updateMode);
                        if (cellStyle != null) {
                            int index;
                            if (style2 == null) {
                                index = sheetView.indexOfStyle(cellStyle);
                                if (index != -1) {
                                    sheet.setCellEntry(mergeMode, updateMode, index);
                                    optimizable = true;
                                }
                            } else {
                                style2 = (CellStyle2) style2.clone();
                                style2.merge(cellStyle);
                                index = sheetView.indexOfStyle(style2);
                                // When no stored style equals the merged style, -2 is stored
                                // instead of -1 unless the row, column and sheet defaults are all
                                // -1.
                                if (index == -1 && (index != sheet.getRowFormat(mergeMode) ||
                                        index != sheet.getColumnFormat(updateMode) || index != ((SheetContent) sheet).activeId)) {
                                    index = -2;
                                }

                                if (index != sheet.resolveIndex(mergeMode, updateMode)) {
                                    sheet.setCellEntry(mergeMode, updateMode, index);
                                    optimizable = true;
                                }
                            }
                        }

                        oldDatas[i] = sheet.getCellObject(mergeMode, updateMode);
                        Object oldData = oldDatas[i] != null ? oldDatas[i].getValue() : null;
                        if (data == null && sheet.getCellObject(mergeMode, updateMode) == null) {
                            this.applyCellValue(sheet, mergeMode, updateMode, data, edit);
                        } else {
                            if (data instanceof SheetStorage) {
                                // Storage values are cloned per sheet so that no two sheets hold
                                // the same object.
                                data = ((DoorsObject) data).clone();
                            } else if (data instanceof RowSpanElement) {
                                RowSpanElement rowSpanElement = (RowSpanElement) data;
                                // A span element from another sheet is cloned onto this sheet. One
                                // from the same sheet is stored as is.
                                if (rowSpanElement.getSheet() != sheet.getSheet()) {
                                    data = rowSpanElement.clone(rowSpanElement.getSheet(), -1, sheet.getSheet(), -1, 0);
                                }
                            }

                            this.applyCellValue(sheet, mergeMode, updateMode, data, edit);
                            if (data instanceof SheetStorage) {
                                ((SheetStorage) data).setCompressed(sheet.isFlag1());
                            } else if (data == null) {
                                sheet.clearCellFormat(mergeMode, updateMode);
                            }
                        }

                        // Only a previously empty cell that now has a value may extend
                        // neighbouring formulas.
                        if (oldData == null && data != null) {
                            this.applyCellRangeUpdate(sheet, mergeMode, updateMode, edit);
                        }

                        // Re-entering an identical plain value with no format change cancels the
                        // edit and returns null, as if nothing was typed.
                        if (data != null && !(data instanceof g.a5.b.c_2) &&
                                data.equals(oldData) && !optimizable) {
                            RecalcController.cancelEdit(this.getAppContext(), this);
                            return null;
                        }

                        if (sheet.hasSharedRange() && this.getActiveSheet() != null) {
                            CalcFactory.getEvaluator(sheets[0].getSheet(), null).setChanged(true);
                        }

                        this.applyCellRange(sheet, realRanges, oldDatas[i], 26, false, edit);
                        // A change is recorded only when the book's calc state is flagged as
                        // changed, which shared ranges force just above.
                        if (CalcFactory.getEvaluator(sheets[0].getSheet(), null).isChanged()) {
                            RecalcController.recordChange(this, this.getAppContext(), oldData, this.document.getFormulaContext(), ((SheetContent) sheet).sheetIndex, mergeMode, updateMode, data,
                                    data instanceof SheetStorage);
                        }
                        sheet.refreshCellLayout(mergeMode, mergeMode, edit);
                        // Row height is adjusted only for calculated values, and never when the
                        // existing format fixes the height.
                        if (this.isCalcValue(data) && (style2 == null || style2 != null && !style2.heightFixed)) {
                            sheet.adjustRowHeight(mergeMode, updateMode, edit);
                        }
                        sheet.markDirty(2L);
                    }
                }

                edit.end();
                boolean updateArray = true;
                ObjectView editView = this.getSheetView() != null ? this.getSheetView().getActiveEditor() : null;
                // A formula typed into a picture editor whose dependent is a picture object does
                // not update array formulas.
                if (input instanceof g.a5.b.c_2 && editView instanceof PictureCellEditor &&
                        ((g.a5.b.c_2) input).getDependent() instanceof PictureObject) {
                    updateArray = false;
                }

                if (updateArray) {
                    SheetFormulaUtil.applyFormulaToArray(this.getAppContext(), edit, InsertQueue.describeInsertRanges(shortText, targetRanges, 0), this.document.getFormulaContext(), sheets);
                }

                ClipItemFactory.refresh(this.getAppContext());
                FormulaTracer.log(this.getAppContext(), fullText, data);
                succeeded = true;
            } else {
                succeeded = ChangeBuilder.apply(this, sheets, targetRanges, mergeMode, updateMode, data, cellStyle, shortText, edit);
                FormulaWriter.record(this.getAppContext(), fullText, data, 1);
            }

            // Success returns null and failure returns Boolean.FALSE. Refusals earlier return a
            // message key or an error code instead.
            return succeeded ? null : Boolean.valueOf(succeeded);
        } finally {
            AppContext2.setBusy(false);
            setEnabled(wasEnabled);
            if (sheets != null) {
                for (int i = sheets.length - 1; i >= 0; i--) {
                    sheets[i].setEditMode(4);
                }
            }

            // Pending chart updates are committed only when no main chart editor is registered.
            Document2 chartDocument = getAppContext().getAppState().endUpdate2();
            if (chartDocument != null && getAppContext().getAttribute("mainChartEditor") == null) {
                chartDocument.commitChanges();
                getAppContext().getAppState().refreshViews();
                if (chartEditor != null) {
                    chartEditor.refresh();
                }
            }
        }
    }

    // Extends formulas of the neighbouring columns down to a newly filled row.
    private void applyCellRangeUpdate(SheetModel2 sheet, int row, int col, CompoundEdit edit) {
        // Rows 0 to 3 never trigger auto-extension, because there are not enough rows above to
        // show a series.
        if (row < 4) {
            return;
        }
        if (!isSeriesPattern(sheet, row, col)) {
            return;
        }
        CellRange range = createFillRange(sheet, row, col);
        if (!canExtendRange(sheet, row, col, range)) {
            return;
        }
        if (range != null) {
            int startRow = range.getStartRow();
            int startCol = range.getStartCol();
            int endRow = range.getEndRow();
            int endCol = range.getEndCol();
            if (startRow == endRow && startCol == endCol) {
                return;
            }
            Vector ranges = new Vector<>();
            TableStyleManager manager = (TableStyleManager) findEntry(10);
            for (int c = startCol; c <= endCol; ++c) {
                // Only empty neighbour cells in the edited row are filled. The edited column
                // itself is skipped.
                if (c != col && (sheet.getCellObject2(row, c) == null || sheet.getCellObject2(row, c).equals(""))) {
                    int count = 0;
                    for (int r = row - 1; r >= startRow; --r) {
                        // Cells inside a table found by the style manager, or inside a pivot, are
                        // not counted.
                        if (sheet.getCellObject2(r, c) instanceof g.a5.b.c_2 && (manager == null || manager.findCellAt(sheet, r, c, r, c) == null)
                                && SheetInteractions.findPivot(sheet, r, c) == null) {
                            ++count;
                        }
                    }

                    // A neighbour column qualifies only with at least four formula cells counted
                    // above the row. The new range spans that many rows ending just above the
                    // edited row, so a count of 4 at row 20 gives rows 16 to 19.
                    if (count >= 4) {
                        ranges.add(new CellRange(row - count, c, row - 1, c));
                    }
                }
            }
            if (ranges.isEmpty()) {
                return;
            }

            for (CellRange extendedRange : (Vector<CellRange>) ranges) {
                extendedRange.getStartRow();
                int extendedRangeStartCol = extendedRange.getStartCol();
                int extendedRangeEndRow = extendedRange.getEndRow();
                int extendedRangeEndCol = extendedRange.getEndCol();
                if (!canExtendRange(sheet, row, extendedRangeStartCol, extendedRange)) {
                    continue;
                }
                CellStyle2 format = findRepeatedFormat(sheet, row, extendedRangeStartCol, range);
                // The target cell goes through the same edit check as a typed value. A refusal
                // skips that column silently, because showUI is false.
                if (getCellValuesChecked(new SheetModel2[]{sheet}, new CellRange[]{new CellRange(row, extendedRangeStartCol, row, extendedRangeStartCol)}, 26, false) != null) {
                    continue;
                }
                int applied = 1;
                if (FillChecker.canFill(sheet, extendedRange, row, col)) {
                    edit.add(new CellRangeUndo(sheet, row, extendedRangeStartCol, row, extendedRangeStartCol));
                    Object value = sheet.getCellObject2(extendedRangeEndRow, extendedRangeEndCol);
                    if (value instanceof SheetStorage) {
                        g.a5.b.c_2 source = (g.a5.b.c_2) value;
                        if (source.getKind() == 1) {
                            // the formula belongs to an array area: grow that area down to the row
                            int areaIndex = source.getAreaIndex();
                            FormulaArea area = sheet.getFormulaArea(areaIndex);
                            g.a5.b.c_2 copy = (g.a5.b.c_2) ReflectUtil.create("g.a5.b.c", 1);
                            copy.setAreaIndex(areaIndex);
                            copy.setExpression(source.getExpression());
                            CellValueLinker.link(copy, source.getDependent());
                            // The array area only grows. The old area is updated first only when
                            // the row lies past its current end.
                            if (row > area.getEndRow()) {
                                FormulaRangeManager.updateArea((SheetContent) sheet, area.getStartRow(), area.getStartCol(), area, false);
                            }
                            area.setEndRow(Math.max(row, area.getEndRow()));
                            // A dirty area is rebuilt and stored back, then cleared before the
                            // range manager sees the new bounds.
                            if (area.isDirty()) {
                                area.rebuild();
                                sheet.setFormulaArea(areaIndex, area);
                                area.setDirty(false);
                                FormulaRangeManager.updateArea((SheetContent) sheet, area.getStartRow(), area.getStartCol(), area, true);
                            }
                            sheet.setCellObject(row, extendedRangeEndCol, copy);
                        } else {
                            // Cells that are not array formulas get a new series area one row
                            // below the last source cell, built from a clone so the source
                            // expression stays unshared.
                            SeriesFormula formula = new SeriesFormula(sheet, extendedRangeEndRow, extendedRangeEndCol, extendedRangeEndRow + 1, extendedRangeEndCol,
                                    extendedRangeEndRow + 1, extendedRangeEndCol, (SheetStorage) source.clone());
                            formula.setIndex(sheet.addFormulaArea(formula));
                            FormulaRangeManager.updateArea((SheetContent) sheet, extendedRangeEndRow, extendedRangeEndCol, formula, true);
                            SheetStorage result = formula.getFormula();
                            CellValueLinker.link((g.a5.b.c_2) result, formula.getCell().getDependent());
                            sheet.setCellObject(row, extendedRangeEndCol, result);
                        }
                        if (format != null) {
                            sheet.setCellFormat(row, extendedRangeEndCol, format, edit);
                        }
                        fireValueActionOnCells(new SheetModel2[]{sheet}, new CellRange[]{new CellRange(row, extendedRangeEndCol, row, extendedRangeEndCol)}, null, 26, false, edit);
                    }
                }
            }
            return;
        }
    }

    private boolean canExtendRange(SheetModel2 sheet, int row, int col, CellRange range) {
        EntryTable table = (EntryTable) findEntry(2);
        // Extension is skipped entirely once entry table 2 holds more than 10000 entries.
        if (table != null && table.getEntries().size() > 10000) {
            return false;
        }
        int startRow = range.getStartRow();
        CellRange merged = sheet.getRangeAt(row, col);
        // If the edited cell is merged, every row from the range start down to it must be merged
        // with exactly the same column span. Otherwise, none of those rows may be merged at all.
        if (merged != null) {
            int mergedStartCol = merged.getStartCol();
            int mergedEndCol = merged.getEndCol();
            for (int r = startRow; r < row; r++) {
                CellRange other = sheet.getRangeAt(r, col);
                if (other == null) {
                    return false;
                }
                if (other.getStartCol() != mergedStartCol || other.getEndCol() != mergedEndCol) {
                    return false;
                }
            }
            return true;
        }
        for (int r = startRow; r < row; r++) {
            if (sheet.getRangeAt(r, col) != null) {
                return false;
            }
        }
        return true;
    }

    // Checks whether the cells above hold values of the same kind as the new one.
    private boolean isSeriesPattern(SheetModel2 sheet, int row, int col) {
        int matchCount = 0;
        int otherCount = 0;
        int marker = -1;
        Object value = sheet.getCellObject2(row, col);
        int kind;
        if (value instanceof Number) {
            kind = 0;
        } else if (value instanceof String) {
            if (isDigits((String) value)) {
                kind = 0;
            } else {
                kind = 1;
            }
        } else {
            if (!(value instanceof SheetStorage)) {
                return false;
            }
            kind = 2;
        }
        // The window runs from five rows above down to the new cell itself, so six cells in all.
        // For row 10 it scans rows 10 down to 5. Rows below 5 scan from row 0.
        int firstRow = row > 4 ? row - 5 : 0;
        for (int r = row; r >= firstRow; r--) {
            Object other = sheet.getCellObject2(r, col);
            if (other != null && !other.equals("")) {
                // Digit-only strings are treated like numbers when counting matches.
                if (kind == 0 && other instanceof Number || other instanceof String && isDigits((String) other)) {
                    matchCount++;
                } else if (kind == 1 && other instanceof String) {
                    matchCount++;
                } else if (kind == 2 && other instanceof SheetStorage) {
                    matchCount++;
                } else {
                    otherCount++;
                }
            } else {
                otherCount++;
            }
        }
        // The scan counts the new cell too. The two counts together are the number of rows
        // scanned, so fewer than 4 means there are too few rows above to form a pattern.
        if (matchCount + otherCount < 4) {
            return false;
        }
        // With exactly four rows scanned (row 3), three must match. With more rows, two matches
        // are enough.
        if (matchCount + otherCount == 4) {
            if (matchCount < 3) {
                return false;
            }
            return true;
        }
        if (matchCount + otherCount > 4) {
            if (matchCount < 2) {
                return false;
            }
            return true;
        }
        return true;
    }

    // Returns the format of the cell above when most cells above share it.
    private CellStyle2 findRepeatedFormat(SheetModel2 sheet, int row, int col, CellRange range) {
        CellStyle2 format = sheet.getCellStyle(row - 1, col);
        int firstRow = row > 4 ? row - 5 : 0;
        // The count starts at 1 for the cell directly above. The loop compares the earlier rows
        // against it. For row 10 it checks rows 5 to 8 against row 9, and at least three equal
        // formats (two null formats count as equal) are needed.
        int sameCount = 1;
        for (int r = firstRow; r < row - 1; r++) {
            CellStyle2 other = sheet.getCellStyle(r, col);
            if (format == null && other == null) {
                sameCount++;
            } else if (format != null && format.equals(other)) {
                sameCount++;
            }
        }
        if (sameCount >= 3) {
            return format;
        }
        return null;
    }

    private CellRange createFillRange(SheetModel2 sheet, int row, int col) {
        CellRange range = RegionFinder.findRegion(sheet, row, col);
        // The range never extends below the row being edited.
        if (range.getEndRow() > row) {
            range.setEndRow(row);
        }
        // The fill range covers at most five rows ending at the clamped end row. An end row of 12
        // gives rows 8 to 12, and an end row below 4 starts at row 0.
        range.setStartRow(range.getEndRow() >= 4 ? range.getEndRow() - 4 : 0);
        range.setEndCol(sheet.getLastColumnInRow(range.getStartRow()));
        // The start column becomes the first occupied cell to the left of col in the start row. If
        // there is none, it keeps whatever RegionFinder returned.
        for (int c = 0; c < col; c++) {
            if (sheet.getCellObject2(range.getStartRow(), c) != null) {
                range.setStartCol(c);
                break;
            }
        }
        return range;
    }

    public boolean isDigits(String text) {
        // Null or blank text gives false. Only unsigned ASCII digit strings match, so "-3" and
        // "1.5" give false.
        if (text != null && !"".equals(text.trim())) {
            return text.matches("^[0-9]*$");
        }
        return false;
    }

	@Override
	public Object commitInput(SheetModel2[] allcell,
			CellRange[] allrange, Object setValue, int desRowLen,
			int desColLen, int excludeType, CellStyle2 newStyle,
			boolean useOwnRec, int invokeState) {
		AppContext2.setBusyFlag(true);
		boolean canSetValue = isEnabled();
		try {
			// -1 means the value was refused and Boolean false is returned. 1 means the setter
			// dealt with it and there is nothing more to do.
			int MVLen = SheetInteractions.setCellValue(allcell[0], desRowLen, desColLen, setValue);
			if (MVLen == -1)
				return false;
			if (MVLen == 1)
				return null;

			if (setValue == null) {
				RecalcController.notifyEdit(getAppContext(), this);
				return null;
			}

			boolean fromTextRun = false;
			String setValueString;
			
			if (setValue instanceof TextRun) {
				setValueString = SheetUtils.getTrimmedText((TextRun) setValue);
				fromTextRun = true;
			} else {
				setValueString = setValue.toString();
			}
			// Entering an empty string into a single empty cell, with no exclusion type, changes
			// nothing. The view is only notified.
			if (setValueString.length() == 0 && excludeType == 0 && allcell.length == 1 && allcell[0].getCellObject(desRowLen,desColLen) == null) {
				RecalcController.notifyEdit(getAppContext(), this);
				return null;
			}
			
			setEnabled(false);

			boolean hasBorder = false;
			if (excludeType == 0) {
				// While a door hit is active, a clear placement is needed. Otherwise the w10203
				// message key is returned, and also shown when useOwnRec is set. A clear placement
				// sets hasBorder, so door windows are checked again before writing.
				if (DoorStateCache.isDoorHit(this)) {
					if (!DoorStateCache.isDoorPlacementClear(getName(), allcell, allrange)) {
						if (useOwnRec) {
							MessageBox.show("w10203");
						}
						return "w10203";
					} else {
						hasBorder = true;
					}
				}
			}

			// On a sheet for which isLocked2 is true, mode 2 is handled as mode 1.
			if ((isLocked2() && (excludeType == 2))) {
				excludeType = 1;
			}

			String p1 = "";
			String setValueStringSave = "";
			clearPending();
			CompoundEdit comEdit = new CompoundEdit();
			Object price = null;
			
			if (setValueString != null && setValueString.length() > 0) {
				try {
					setValueStringSave = setValueString;
					p1 = setValueStringSave;
					// The undo label is cut to 29 characters plus "...". A 40-character entry
					// becomes 32 characters. p1 keeps the full text for the recorders.
					if (setValueStringSave.length() > 32) {
						setValueStringSave = setValueStringSave.substring(0, 29);
						setValueStringSave += "...";
					}
					SheetModel2 currentSgt = getActiveSheet();
					boolean f1 = SheetUtils.isTextLiteral(setValueString);
					boolean f2 = false;
					// Text literals and cells accepted by isCellWritable keep the entered value unparsed
					if (f1 || (f2 = isCellWritable(currentSgt, desRowLen, desColLen))) {
						if (newStyle == null) {
							newStyle = new CellStyle2(this);
						}
						newStyle.explicitFormat = true;
						newStyle.textFlag = f1;
						if (f2 && fromTextRun) {
							Object localObject3 = FormulaUtil.parseOperand(setValueString, currentSgt);
							if ((localObject3 instanceof SheetStorage))
								price = setValueString;
							else
								price = setValue;
						} else {
							price = setValue;
						}
					} else {
						boolean f3 = isR1C1Style();
						price = FormulaUtil.parseFormula(setValueString, currentSgt, excludeType == 2 ? (short) 2 : (short) 0, desRowLen,
								desColLen, f3);
						// An "=" entry that did not parse to a SheetStorage, or that was parsed as
						// R1C1 while containing no R or C, is parsed again in the other reference
						// style.
						if (setValueString.startsWith("=")
								&& ((!(price instanceof SheetStorage))
										|| (f3 && setValueString.toUpperCase().indexOf("R") == -1
												&& setValueString.toUpperCase().indexOf("C") == -1))) {
							price = FormulaUtil.parseFormula(setValueString, currentSgt, excludeType == 2 ? (short) 2 : (short) 0, desRowLen,
									desColLen, !f3);
						}
						// Numbers get a fresh style, discarding any style passed in, so only
						// formula-derived format info is merged below.
						if ((price instanceof Number)) {
							newStyle = new CellStyle2(this);
							newStyle.explicitFormat = true;
						} else {
							if (newStyle == null) {
								newStyle = new CellStyle2(this);
							}
							newStyle.explicitFormat = true;
							if ((price instanceof String)) {
								if (((String) price).length() == 0) {
									price = null;
								} else {
									newStyle.textFlag = SheetUtils.isTextLiteral((String) price);
									// A parse that returned the input text unchanged keeps the
									// original object, so TextRun attributes are not lost.
									if (price.equals(setValueString)) {
										price = setValue;
									}
								}
							}
						}
						CellStyle2 sObj = FormulaUtil.getFormat(this, null);
						newStyle.mergeFrom(sObj);
					}
					int p2;
					if (fromTextRun) {
						if(setValueString.indexOf('\n') != -1 || setValueString.indexOf('\r') != -1){
							newStyle.multiLine = true;
							newStyle.multiLineWrap = true;
						}
					}
					if (newStyle.textFlag) {
						if ((price instanceof String)) {
							// Text literal strings lose their first character, the literal marker
							// detected by isTextLiteral.
							price = ((String) price).substring(1);
						} else {
							if ((price instanceof RowSpanElement)) {
								CellTextBuilder.applyAttrsTo(currentSgt, (RowSpanElement) price);
							}
						}
					}
					// Reconciles the format detected while parsing with the cell's existing one.
					// formatSet is cleared where the existing format is kept. When the existing
					// kind is 9, the raw string is stored instead of the number.
					if ((price instanceof Number)) {
						CellStyle2 origStyle = RangeStyler.resolveStyle(styles,
								getActiveSheet(), desRowLen, desColLen);
						if ((origStyle != null) && (origStyle.formatSet)) {
							int nType = origStyle.formatKind;
							if (nType == 11) {
								nType = CellTextUtil.getFormatType(origStyle.formatCode);
							}
							if (nType == 11) {
								if ((newStyle.formatSet) && (newStyle.formatKind != 0)
										&& (newStyle.formatKind != 4)
										&& (newStyle.formatKind != 5)) {
									newStyle.formatKind = nType;
									newStyle.formatCode = origStyle.formatCode;
								}
							} else if (nType == 9) {
								price = setValueString;
							} else if (nType == newStyle.formatKind) {
								newStyle.formatSet = false;
							} else if ((nType == 1) && (newStyle.formatKind == 8)) {
								newStyle.formatSet = false;
							} else if (nType == 5) {
								p2 = CellTextUtil.getFormatType(newStyle.formatCode);
								if (p2 == 4) {
									newStyle.formatSet = false;
								}
							} else if (nType == 3) {
								newStyle.formatSet = false;
							} else if (newStyle.formatSet) {
								int p3 = newStyle.formatKind;
								if (newStyle.formatKind == 11) {
									p3 = CellTextUtil.getFormatType(newStyle.formatCode);
								}
								if ((p3 == 4) && (nType == 4)) {
									newStyle.formatSet = false;
								}
							}
						}
					}
				} catch (FormatException formatExce) {
					// A format error shows the format panel when it has tooltip text. If a text
					// editor overlay is active, focus is moved back to the sheet. The exception's
					// value is returned to the caller.
					if(getAppContext().viewManager != null && getAppContext().getActiveView() != null){
						CellFormat cellFormat = getAppContext().viewManager.findPanel((SheetView)getAppContext().getActiveView());
						
						if(cellFormat.getToolTipText() != null){
							cellFormat.setVisible(true);
							getAppContext().viewManager.setPanelFlag(true);
						}
					}
					
					ObjectView overlay = getSheetView().getActiveEditor();
					if(overlay != null){
						Object doc = overlay.getOwner();
						if (doc instanceof TextEditor){
							getSheetView().setCurrentSheet(getActiveSheet(), 1);
						}
					}
					
					return formatExce.getValue();
				}
			}
			boolean isOK = true;
			// Mode 2 with a storage value or array goes through the object-range path, after the
			// check with code 26 or 28 passes. A non-null check result is returned as is.
			if ((excludeType == 2) && (((price instanceof SheetStorage)) || ((price instanceof SheetStorage[])))) {
				Object result = getCellValuesChecked(allcell, allrange, 28, useOwnRec);
				if (result != null)
					return result;
				isOK = RangeHelper.applyObjectRange(this, allcell, allrange, price,
						desRowLen, desColLen, setValueStringSave, comEdit);
				FormulaWriter.writeEntry(getAppContext(),p1,price,2);
			} else if ((excludeType == 1) || (excludeType == 2)) {
				isOK = ChangeBuilder.buildChange(this, allcell, allrange, desRowLen,
						desColLen, price, newStyle, setValueStringSave, comEdit);
				FormulaWriter.writeEntry(getAppContext(),p1,price,1);
			} else {
				boolean oskA = false;
				// If any range is not the single destination cell, the edit is narrowed to that
				// one cell. Only the destination cell is written in each sheet.
				int bgno = allrange.length -1;
				for (; bgno >= 0; bgno--) {
					CellRange cellRange = allrange[bgno];
					if ((cellRange.getLeft() != cellRange.getRight())
							|| (cellRange.getTop() != cellRange.getBottom())
							|| ((cellRange.getLeft() != desRowLen) || (cellRange
									.getTop() != desColLen))) {
						oskA = true;
						break;
					}
				}
				CellRange[] mergedRange = (!(oskA)) ? allrange : new CellRange[] { new CellRange(desRowLen,
						desColLen, desRowLen,desColLen) };
				Object result = getCellValuesChecked(allcell, mergedRange, 26,
						useOwnRec);
				if (result != null) {
					return result;
				}
				fireActionOnCellsPrompt(allcell, mergedRange, 26, true, comEdit);
                
				CellData[] prevDatas = null;
				if (hasBorder) {
					if (!DoorStateCache.checkDoorsClearWindows(getAppContext(), getName(), getSortedNames(),
							desRowLen, desColLen, desRowLen, desColLen)) {
						return false;
					} else {
						comEdit.add(DoorStateCache.takeRecord(this));
					}
				}
				int bgno2 = allcell.length;
				prevDatas = new CellData[bgno2];
				Object localObject1 = price;
				for (int i2 = 0; i2 < bgno2; i2++) {
					SheetModel2 sgt1 = allcell[i2];
                    if (!sgt1.isSkipped()) {
					// With an array value, each sheet takes the element at its own index, so the
					// array must be at least as long as allcell.
					if ((localObject1 instanceof SheetStorage[])) {
						price = ((SheetStorage[]) localObject1)[i2];
					}
					comEdit.add(new CellEditor2Edit(sgt1, desRowLen, desColLen, desRowLen, desColLen));
					
					CellStyle2 sObj = sgt1.getCellStyle(desRowLen, desColLen);
					if (newStyle != null) {
						if (sObj == null) {
							int styleIndex = styles.indexOfStyle(newStyle);
							if (styleIndex != -1) {
								sgt1.setCellEntry(desRowLen, desColLen, styleIndex);
							}
						} else {
							sObj = (CellStyle2) sObj.clone();
							sObj.mergeFrom(newStyle);
							int styleIndex = styles.indexOfStyle(sObj);
							if (styleIndex == -1) {
								// An unknown merged style is normally written as index -2. It
								// keeps -1 only when the column, row and activeId indices are all
								// -1 too.
								if ((styleIndex != sgt1
										.getColumnFormatIndex(desRowLen))
										|| (styleIndex != sgt1
												.getRowFormatIndex(desColLen))
										|| (styleIndex != ((SheetContent) sgt1).activeId)) {
									styleIndex = -2;
								}

							}
							if (styleIndex !=  sgt1.resolveIndex(desRowLen, desColLen)){
								sgt1.setCellEntry(desRowLen, desColLen, styleIndex);
							}
							
						}
					}
					prevDatas[i2] = sgt1.getCellObject(desRowLen, desColLen);
					
					Object oldData = prevDatas[i2] != null ? prevDatas[i2].getData() : null;

					if ((price == null) && (sgt1.getCellObject(desRowLen, desColLen) == null)) {
						applyCellValue(sgt1, desRowLen, desColLen, price, comEdit);
					} else {
						if ((price instanceof SheetStorage)) {
							// Storage values are cloned for each sheet, so sheets never share one
							// instance.
							price = ((DoorsObject) price).clone();
						} else {
							if ((price instanceof RowSpanElement)) {
								RowSpanElement string1 = (RowSpanElement) price;
								// Rich text belonging to another sheet is cloned into this sheet
								// before it is stored.
								if (string1.getSheet() != sgt1.copy()) {
									price = string1
											.clone(string1.getSheet(), -1,
													sgt1.copy(), -1,
													0);
								}
							}
						}
						applyCellValue(sgt1, desRowLen, desColLen, price, comEdit);
						if ((price instanceof SheetStorage)) {
							((SheetStorage) price).setCompressed(sgt1
									.isFlag1());
						} else if (price == null){
							sgt1.clearCellFormat(desRowLen, desColLen);
						}
						
					}

					// The isvba attribute carries invokeState only during the change notification
					// and is cleared right after.
					getAppContext().putProperty("isvba", Integer.valueOf(invokeState));
					RecalcController.notifyCellChange(this, getAppContext(), oldData, se.getDocument(), ((SheetContent) sgt1).sheetIndex, desRowLen, desColLen,
							price, price instanceof SheetStorage);
					getAppContext()
							.putProperty("isvba", null);
					
					sgt1.setColumnWidth(desRowLen, desRowLen);

					if (isCalcValue(price) && (sObj == null || (sObj != null && !sObj.linked))){
                        sgt1.adjustRowHeight(desRowLen, desColLen, comEdit);
                    }
					
					// Only invokeState 0 marks the sheet dirty with flag 2.
					if (invokeState == 0) {
						sgt1.markDirty(2L);
					}
				}
                }
				fireValueActionOnCells(allcell, mergedRange, prevDatas, 26, false, comEdit);
				comEdit.end();
				SheetFormulaUtil.recordUndoStep(getAppContext(), comEdit, InsertQueue.describeInsertRanges(setValueStringSave, allrange, 0), se.getDocument(), allcell);
				ClipItemFactory.refreshViews(getAppContext());
				CellEntryRecorder.recordEntry(getAppContext(),p1,price);
			}
			// Success returns null. Failure returns Boolean false.
			return isOK ? null : isOK;
		} finally {
			// The finally block always restores the suppression state, resets every sheet to mode
			// 4, flushes document state and clears the busy flag, even on early returns.
			setEnabled(canSetValue);
			if (allcell != null) {
				for (int k = allcell.length - 1; k >= 0; k--) {
					allcell[k].setMode((byte) 4);
				}
			}
			SheetContext host = getAppContext().getState().getBinder();
			if (host != null) {
				host.getDocumentStateFlush();
				getAppContext().getState().flush();

				if (chartEditor != null) {
					chartEditor.update();
				}
			}
			AppContext2.setBusyFlag(false);
		}
	}

	@Override
	public boolean isCalcValue(Object value) {
		Object source = null;
		SheetStorage sobj;
		if ((value instanceof SheetStorage)) {
			sobj = (SheetStorage) value;
			source = sobj.getPayload();
		} else {
			if ((value instanceof ControlEditor)) {
				SheetOps.markDirty();
			} else{
                source = value;
            }
		}
		if ((source instanceof ChartObject)){
            return true;
        }
		if ((source instanceof Number)){
            return true;
        }
		if (source != null) {
			Object obj = FunctionCalculator.unwrapValue(source);
			if ((obj instanceof ErrorValue)
					|| (obj instanceof SheetViewport))
				return true;
		}
		return false;
	}

	/**
	 * The parameter names are swapped against the callers: the first int is passed as the row
	 * argument. The undo record is added before the value is set, and the change is then sent to
	 * sync with the cell's effective format.
	 */
	private void applyCellValue(SheetModel2 allcell, int desColLen, int desRowLen, Object setValue, CompoundEdit comEdit) {
		if(comEdit != null){
			comEdit.add(new CellRangeUndo(allcell, desColLen, desRowLen, desColLen, desRowLen));
		}
		allcell.setCellObject(desColLen, desRowLen, setValue);
		
		CellStyle2 sObj = allcell.getCellStyle(desColLen, desRowLen);
		Object[] tempVector;
		if (setValue instanceof RowSpanElement) {
			
			String string = SheetUtils.getTrimmedText((RowSpanElement) setValue);
			tempVector = new Object[] { string, sObj, null };
		} else if ((setValue instanceof SheetStorage)) {
			tempVector = new Object[] { setValue, sObj, ((SheetStorage) setValue).getItems() };
		} else {
			tempVector = new Object[] { setValue, sObj };
		}
		Vector vector = new Vector();
		vector.add(new CellRange(desColLen, desRowLen, desColLen, desRowLen));
		CellSyncSender.sendPlainVectors(this, String.valueOf('\0'),
				new int[] { allcell.size() }, vector, null, tempVector);
	}

	@Override
	public void deleteContent(int desRowLen){
		DoorStateCache.clearRecords(this);
		SheetModel2[] allcell = getSelectedCells();
		CellRange[] allrange = getActiveSheetRanges();
		if (allcell == null || allrange == null){
            return;
        }
		Object rssState = getCellValues(getSelectedCells(), allrange, desRowLen);
		if (rssState != null){
            return;
        }
		CompoundEdit comEdit = new CompoundEdit();
		
		// Mode 7 also deletes comments through the shape model, within the same undo step.
		if((desRowLen == 7) && (activeCell.getSheetShapeModel() instanceof SheetShapeModel)){
			CalcEvent msgPack = new CalcEvent();
			msgPack.setCells(allcell);
			msgPack.setRanges(allrange);
			msgPack.setAction("deleteComment");
			msgPack.setCode(95);
			msgPack.setFlag(true);
			((SheetShapeModel)activeCell.getSheetShapeModel()).applyStyle(msgPack, comEdit);
		}
		
		clearCells(allcell, allrange, desRowLen, comEdit);
		// When nothing changed, no undo step is recorded and no notification is sent.
		if (comEdit.isEmpty()){
            return;
        }
		comEdit.end();
		
		ClipItemFactory.refreshViews(getAppContext());
		
		SheetFormulaUtil.recordUndoNamed(getAppContext(), comEdit, "删除单元格", getName(), getIndices(allcell), true, false);
		notifyUpdate(this, new Object[] { Integer.valueOf(1), Integer.valueOf(desRowLen) });
	}

	@Override
	public Object clearCellsIn(CellRange[] allrange, int desRowLen, CompoundEdit comEdit){
		SheetModel2[] allcell = getSelectedCells();
		// With no selection or ranges, Boolean false is returned. A non-null check result is
		// passed back. null means the cells were cleared.
		if ((allcell == null || allrange == null)){
            return false;
        }
		Object rssState = getCellValues(getSelectedCells(), allrange, desRowLen);
		if (rssState != null){
            return rssState;
        }
		ClipItemFactory.refreshViews(getAppContext());
		clearCells(allcell, allrange, desRowLen, comEdit);
		return null;
	}

	@Override
	public void clearCells(SheetModel2[] allcell,
			CellRange[] allrange, int desRowLen, CompoundEdit comEdit) {
		clearCellRange(allcell, allrange, desRowLen, comEdit, true);
	}

	@Override
	public void clearCellRange(SheetModel2[] allcell, CellRange[] allrange,
			int desRowLen, CompoundEdit comEdit, boolean i) {
		if (allcell == null || allrange == null){
            return;
        }
		boolean b = isEnabled();
		setEnabled(false);
		
		try {
			
			CellRange[] tmpRaes = null;
			// Expanded ranges are only built for mode 3 with a single sheet when i is true.
			if ((i == true) && (allcell.length == 1)
					&& (desRowLen == 3)) {
				tmpRaes = getDataRanges(allcell[0], allrange, null,
						3);
			}
			
			// A single range is swapped for its expanded form and then sorted.
			if (allrange.length < 2) {
				if (tmpRaes != null) {
					allrange = tmpRaes;
					Arrays.sort(allrange, new CellRangeComparator(true));
				}
			} else {
				// Two or more ranges are merged. Expanded ranges, when built, replace the caller's
				// ones first.
				allrange = mergeOverlappingDoors(tmpRaes != null ? tmpRaes : allrange, desRowLen);
			}
			
			if (allrange != null && (desRowLen == 3)) {
				for (SheetModel2 content : allcell){
					long cellRangeSize = content.getMaxSize();
					int columnCount = content.getMaxRow();
					long cellCount = 0;
					for (CellRange range : allrange) {
						int frPos = range.getFirstRow();
						int foPos = range.getLastRow();
						int tmpColumnCount = foPos < columnCount ? foPos
								: columnCount;
						// When a range starts beyond the max row, this count is zero or negative
						// and is skipped.
						long tmpCount = tmpColumnCount - frPos + 1;
						if (tmpCount > 0)
							cellCount += tmpCount;
					}
					// Very large clears are not kept for undo
					if (cellCount * cellRangeSize > 179999999) {
						comEdit = null;
						SheetFormulaUtil.getDefaultUndoManager(getAppContext()).trimHistory();
					}
				}
			}
			for (int i_ = 0; i_ < allcell.length; i_++) {
				allcell[i_].applyDoorsAction(allrange, desRowLen, comEdit);
			}
			switch (desRowLen) {
			case 3:
				FormulaWriter.noteClearA(getAppContext());
				break;
			case 5:
				FormulaWriter.noteClearB(getAppContext());
				break;
			case 7:
				FormulaWriter.noteClearC(getAppContext());
				break;
			case 9:
				FormulaWriter.noteClearD(getAppContext());
				break;
			default:
				break;
			}
			clearPending();
		} finally {
			setEnabled(b);
		}
	}

	@Override
	public void insertRow(){
		runInsertCommand(0);
	}

	@Override
	public void runInsertCommand(int desRowLen){
		// 0 inserts whole rows directly. 1 and 2 open the range insert dialog, which takes the
		// flag true or false. Other values do nothing.
		switch (desRowLen) {
		case 0:
			CompoundEdit comEdit = new CompoundEdit();
			insertCellsAt(getActiveSheetRanges(), 2, false, comEdit);
			comEdit.end();
			SheetFormulaUtil.recordUndoNamed(this.getAppContext(), comEdit, "插入行", getName(), this.getCellIndicesByLayer(), true, false);
			ClipItemFactory.refreshViews(this.getAppContext());
			notifyUpdate(this, new Object[] { Integer.valueOf(0), Integer.valueOf(2) });
			break;
		case 1:
			new RowRangeInsertDialog(this.getAppContext().getMainFrame(), true,getAppContext().getState().getSheetState().getZoomMode());
			break;
		case 2:
			new RowRangeInsertDialog(this.getAppContext().getMainFrame(), false,getAppContext().getState().getSheetState().getZoomMode());
			break;
		default:
			break;
		}
	}

	@Override
	public void insertEvenRows(int beginRow, int endRow, int step, int nRowsIn) {
		CompoundEdit comEdit = new CompoundEdit();
		insertWithPattern(beginRow, endRow, step, nRowsIn, getActiveSheetRanges(), 101, false, comEdit);
		comEdit.end();
		SheetFormulaUtil.recordUndoNamed(getAppContext(), comEdit, "等距插入行", getName(), getCellIndicesByLayer(), true, false);
		ClipItemFactory.refreshViews(getAppContext());
	}

	@Override
	public void insertGroupedRows(int beginRow, int endRow, int step, int nRowsIn) {
		CompoundEdit comEdit = new CompoundEdit();
		insertWithPattern(beginRow, endRow, step, nRowsIn, getActiveSheetRanges(), 102, false, comEdit);
		comEdit.end();
		SheetFormulaUtil.recordUndoNamed(getAppContext(), comEdit, "分类插入行", getName(), getCellIndicesByLayer(), true, false);
		ClipItemFactory.refreshViews(getAppContext());
	}

	@Override
	public void insertColumn(){
		CompoundEdit comEdit = new CompoundEdit();
		insertCellsAt(getActiveSheetRanges(), 4, false, comEdit);
		comEdit.end();
		SheetFormulaUtil.recordUndoNamed(getAppContext(), comEdit, "插入列", getName(), getCellIndicesByLayer(), true, false);
		ClipItemFactory.refreshViews(getAppContext());
		notifyUpdate(this, new Object[] { Integer.valueOf(0), Integer.valueOf(4) });
	}

	@Override
	public void insertCells(int insertOption) {
		CompoundEdit comEdit = new CompoundEdit();
		insertCellsAt(getActiveSheetRanges(), insertOption, false, comEdit);
		comEdit.end();
		SheetFormulaUtil.recordUndoNamed(getAppContext(), comEdit, "插入单元格", getName(), getCellIndicesByLayer(), true, false);
		ClipItemFactory.refreshViews(getAppContext());
		notifyUpdate(this, new Object[] { Integer.valueOf(0), Integer.valueOf(insertOption) });
	}

	@Override
	public boolean insertCellsAt(CellRange[] allrange, final int desRowLen, boolean useOwnRec, CompoundEdit comEdit) {
		CellRange[] inserCellRanges = allrange;
		if (inserCellRanges == null) { 
            return false;
        }
		// A non-null check result cancels the insert and returns false.
		Object rssState = getCellValues(getSelectedCells(), inserCellRanges, desRowLen);
		if (rssState != null){
            return false;
        }
		
		applyToCells(getSelectedCells(), inserCellRanges, desRowLen, useOwnRec, comEdit);
		return true;
	}

	@Override
	public void insertWithPattern(int beginRow, int endRow, int step, int nRowsIn, CellRange[] allrange, int desRowLen, boolean useOwnRec, CompoundEdit comEdit) {
		if (allrange == null) { 
            return;
        }
		CellRange[] inserCellRanges = allrange;
		switch (desRowLen) {
		case 101:
			int columnCount = getActiveSheet().getRowCount();
			// Nothing is inserted when the pattern starts at or past the sheet's row count. endRow
			// is clamped to that count.
			if (beginRow >= columnCount){
                return;
            }
			if (endRow > columnCount){
                endRow = columnCount;
            }
			int operandsCount = beginRow;
			// Slot count is ceil((endRow - beginRow + 1) / step) + 1. For example, beginRow 0,
			// endRow 9 and step 3 give ceil(10/3) + 1 = 5 slots.
			int offset = (int) Math.ceil((double) 1 * (endRow - beginRow + 1) / step) + 1;
			inserCellRanges = new CellRange[offset];
			for (int i = 0; i < offset; i++) {
				// Each slot covers nRowsIn rows, starting step - 1 rows past the cursor, across
				// columns 0 to 1048576. With step 3 and nRowsIn 2, starting at row 0, the first
				// slot is rows 2 to 3.
				inserCellRanges[i] = new CellRange(operandsCount + step -1, 0, operandsCount + step - 1 + nRowsIn - 1, 1048576);
				// The cursor advances past both the skipped step rows and the rows just added, so
				// the next slot is placed as it will sit once the earlier inserts have shifted the
				// sheet down.
				operandsCount += step + nRowsIn;
			}
			break;
		case 102:
			SheetModel2 currentSgt = getActiveSheet();
			Vector orederedRangeList = new Vector();
			// The group key is read from column step. In this mode step is reused as a column
			// index, not as a row stride.
			Object prePrice = currentSgt.getCellObject2(beginRow - 1, step);
			if ((prePrice instanceof CellValue)) {
				prePrice = ((CellValue) prePrice).getPayload();
			}
			for (int i = beginRow + 1; i <= endRow; i++) {
				Object price = currentSgt.getCellObject2(i - 1, step);
				if ((price instanceof CellValue)) {
					price = ((CellValue) price).getPayload();
				}
				// A new group starts where the value in the key column changes
				if (((prePrice != null) || (price != null))
						&& ((prePrice == null)
								|| ((price != null || !currentSgt
										.containsCell(i - 1, step))
										&& ((price == null) || (!prePrice
												.toString().equals(
														price.toString())))))) {
					prePrice = price;
					orederedRangeList
							.add(new CellRange(i - 1, 0, i - 1 + nRowsIn - 1, 1048576));
					// The rows about to be inserted push the rest down by nRowsIn. Skipping them
					// here, and widening endRow by the same amount, keeps the scan and the ranges
					// lined up with the shifted rows.
					i += nRowsIn;
					endRow += nRowsIn;
				}
			}
			// If no key change is found, inserCellRanges stays as the passed-in selection ranges.
			if (orederedRangeList.size() > 0) {
				inserCellRanges = new CellRange[orederedRangeList.size()];
				orederedRangeList.toArray(inserCellRanges);
			}
			break;
		default:
			break;
		}
		Object rssState = getCellValues(getSelectedCells(), inserCellRanges, desRowLen);
		if (rssState != null)
			return;
		applyToRange(beginRow, endRow, step, nRowsIn, getSelectedCells(), inserCellRanges, desRowLen, useOwnRec, comEdit);
	}

	/**
	 * 对单个单元格对象的单个区域执行操作
	 *
	 * @param cell    目标单元格对象
	 * @param range   目标区域
	 * @param tag     操作类型
	 * @param reverse 是否按倒序处理区域
	 * @param rc      撤销/重做对象
	 */
	@Override
	public void applyToCell(SheetModel2 cell, CellRange range, int tag, boolean reverse, CompoundEdit rc) {
		this.applyToCells(new SheetModel2[] {cell}, new CellRange[] {range}, tag, reverse, rc);
	}

	@Override
	public void applyToCells(SheetModel2[] cells, CellRange[] ranges, int tag, boolean reverse, CompoundEdit edit) {
		this.applyCellsWithMode(cells, ranges, tag, reverse, 0, edit);
	}

	@Override
	public void applyToRange(int r0, int c0, int r1, int c1, SheetModel2[] cells, CellRange[] sources, int action, boolean reverse, CompoundEdit edit) {
		this.applyRectBorders(r0, c0, r1, c1, cells, sources, action, reverse, 0, edit);
	}

	/**
	 * 对多个单元格对象的多个区域执行操作
	 * 区域或按倒序排列，或经 mergeOverlappingDoors 排序并合并重叠部分，之后依次交给每个单元格对象处理。
	 *
	 * @param cells   目标单元格对象
	 * @param ranges  目标区域
	 * @param tag     操作类型
	 * @param reverse 是否按倒序处理区域
	 * @param mode    传给单元格对象的模式
	 * @param edit    撤销/重做对象
	 */
	@Override
	public void applyCellsWithMode(SheetModel2[] cells, CellRange[] ranges, int tag, boolean reverse, int mode, CompoundEdit edit) {
		if (cells == null || ranges == null) return;
		// The current enabled state is saved so the finally block can restore it. Nested calls
		// therefore hand back whatever state their caller had, not simply true.
		boolean run = this.isEnabled();
		this.setEnabled(false);

		try {
			CellRange[] r1;
			// Reverse order only flips the array and never merges. For example, [A, B, C] becomes
			// [C, B, A].
			if (reverse) { // 倒序
				int len = ranges.length;
				r1 = new CellRange[len];
				for (int i = 0; i < len; i++) r1[i] = ranges[len - i - 1];
			} else {
				r1 = this.mergeOverlappingDoors(ranges, tag); // 合并
			}
			// Every cell object receives the same processed ranges, one after another.
			for (int i = 0; i < cells.length; i++) cells[i].applyOperation(r1, tag, mode, edit);
			this.endBatch();
			// Macro recording happens only after endBatch. Tags 2, 4, 6 and 8 record rows,
			// columns, a range or the sheet; any other tag records nothing.
			switch (tag) {
				case 2:
					FormulaWriter.writeRows(this.getAppContext());
					break;
				case 4:
					FormulaWriter.writeColumns(this.getAppContext());
					break;
				case 6:
					FormulaWriter.writeRange(this.getAppContext());
					break;
				case 8:
					FormulaWriter.writeSheet(this.getAppContext());
			}

		} finally {
			// Restored even when an operation throws, so editing is never left disabled.
			this.setEnabled(run);
		}
	}

	@Override
	public void applyRectBorders(int r0, int c0, int r1, int c1, SheetModel2[] cells, CellRange[] sources, int action, boolean reverse, int mode, CompoundEdit edit) {
		if (cells != null && sources != null) {
			boolean run = this.isEnabled();
			this.setEnabled(false);

			try {
				cells[0].applyRectOperation(r0, c0, r1, c1, sources, action, mode, edit);
				this.endBatch();
			} finally {
				this.setEnabled(run);
			}

		}
	}

	/**
	 * 复制并排序给定的区域；操作类型为 2、3、4、5 时再合并其中相互重叠的区域
	 *
	 * @param indicesArray 原始区域
	 * @param toggle 操作类型，同时决定排序和合并的方向
	 * @return 处理后的区域数组
	 */
	private CellRange[] mergeOverlappingDoors(CellRange[] indicesArray, int toggle) {
		// A null input gives null back.
		if (indicesArray == null) return null;
		int len = indicesArray.length;
		// With fewer than two ranges the same array comes back, not copied and not sorted.
		if (len < 2) return indicesArray;

		// Whether the clip rectangle should be grouped by row or not
		boolean gropuedByRow = toggle == 2 || toggle == 6 || toggle == 3 || toggle == 7;

		Vector v = new Vector<>(len);
		// The ranges are cloned because the merge below calls setEndRow and setEndColumn on them.
		// Without the clone, those calls would change the caller's ranges.
		for (int i = 0; i < len; i++) v.add((CellRange) indicesArray[i].clone());

		CellRange[] rects = new CellRange[len];
		v.copyInto(rects);

		// The sort has to happen before merging. The merge loop only compares each range with
		// ranges already kept, so it relies on this order.
		Arrays.sort(rects, new CellRangeComparator(gropuedByRow));
		v.clear();

		// Only tags 2 to 5 merge overlapping ranges. Tags 6 and 7, and every other tag, get the
		// sorted copies back unmerged.
		if (toggle == 2 || toggle == 4 || toggle == 3 || toggle == 5) {
			v.add(rects[0]);

			if (gropuedByRow) {
				for (int i = 1; i < len; i++) {
					CellRange targetRect = rects[i];
					// num is read once, so it is lowered by hand each time a kept range is
					// removed. This keeps j below the shrinking size.
					for (int j = 0, num = v.size(); j < num; j++) {
						CellRange nextRect = (CellRange) v.elementAt(j);
						int c0 = nextRect.getStartRow();
						int c1 = nextRect.getEndRow();
						// A range that ends above the kept range is appended, but only if it is
						// not in the list already.
						if (targetRect.getEndRow() < c0) {
							if (!v.contains(targetRect)) v.add(targetRect);
						} else if (targetRect.getStartRow() <= c0 && targetRect.getEndRow() < c1) {
							targetRect.setEndRow(c1);
							if (!v.contains(targetRect)) {
								v.set(j, targetRect);
							} else {
								v.remove(nextRect);
								num--;
							}
						} else if (targetRect.getStartRow() <= c0 && targetRect.getEndRow() >= c1) {
							if (!v.contains(targetRect)) {
								v.set(j, targetRect);
							} else {
								v.remove(nextRect);
								num--;
							}
						}
					}
				}
			} else {
				for (int i = 1; i < len; i++) {
					CellRange targetRect = rects[i];
					for (int j = 0, num = v.size(); j < num; j++) {
						CellRange nextRect = (CellRange) v.elementAt(j);
						int r0 = nextRect.getStartColumn();
						int r1 = nextRect.getEndColumn();
						// This is the same rule as the row branch, applied to column bounds. For
						// example, kept columns 4-9 and incoming columns 2-6 become columns 2-9.
						if (targetRect.getEndColumn() < r0) {
							if (!v.contains(targetRect)) v.add(targetRect);
						} else if (targetRect.getStartColumn() <= r0 && targetRect.getEndColumn() < r1) {
							targetRect.setEndColumn(r1);
							if (!(v.contains(targetRect))) {
								v.set(j, targetRect);
							} else {
								v.remove(nextRect);
								num--;
							}
						} else if (targetRect.getStartColumn() <= r0 && targetRect.getEndColumn() >= r1) {
							if (!v.contains(targetRect)) {
								v.set(j, targetRect);
							} else {
								v.remove(nextRect);
								num--;
							}
						}
					}
				}
			}
			rects = new CellRange[v.size()];
			v.toArray(rects);
		}
		return rects;
	}

	/**
	 * 将指定的样式设置到当前选定的范围内
	 * @param fmt  要设置的格式对象
	 * @param edit 撤销/重做对象
	 */
	@Override
	public void applyStyleToSelection(CellStyle2 fmt, CompoundEdit edit) {
		// The waiting flag is set before the null check. The finally block clears it even when fmt
		// is null and the method returns early.
		AppContext2.setWaiting(true);
		boolean runEnabled = this.isEnabled();
		this.setEnabled(false);
		try {
			if (fmt == null) return;
			// The plain sync goes out before the format is applied. The style-index broadcast goes
			// out only after endBatch.
			CellSyncSender.sendPlainVectors(this, String.valueOf('\n'), this.getCellIndicesByLayer(), this.getActiveSheetRows(), null, fmt);
			this.applySelectionFormat(this.getSelectedCells(), this.getActiveSheetRows(), fmt, edit);
			this.endBatch();
			CellSyncSender.broadcastIntsVectorsWith(this, String.valueOf('\n'), this.getCellIndicesByLayer(), this.getActiveSheetRows(), null, this.sheetView.indexOfStyle(fmt));
		} finally {
			this.setEnabled(runEnabled);
			AppContext2.setWaiting(false);
		}
	}

	/**
	 * 对当前选定的单元格区域合并或拆分并设置格式，作为一次可撤销的操作提交
	 *
	 * @param fmt      格式对象
	 * @param elemType 操作类型（2 合并，0 拆分）
	 * @param merge    传给合并/拆分操作的标志
	 */
	@Override
	public void setSelectionFormat(CellStyle2 fmt, int elemType, boolean merge) {
		SheetModel2[] cells = this.getSelectedCells();
		CellRange[] ranges = this.getActiveSheetRanges();
		CompoundEdit edit = new CompoundEdit();

		this.applyCellOperation(cells, ranges, fmt, elemType, merge, true, true, edit);
		this.fireValueActionOnCells(cells, ranges, fmt, 24, false, edit);
		edit.end();
		SheetFormulaUtil.applyToSheet(edit, this, "设置单元格格式");
	}

	/**
	 * 对给定的单元格区域合并或拆分并设置格式
	 *
	 * @param cells    目标单元格对象（单个或多个）
	 * @param ranges   对应的区域对象数组
	 * @param fmt      格式对象
	 * @param elemType 操作类型（2 合并，0 拆分）
	 * @param merge    传给合并/拆分操作的标志
	 * @param edit     撤销/重做对象
	 */
	@Override
	public void applyOperationToCells(SheetModel2[] cells, CellRange[] ranges, CellStyle2 fmt, int elemType, boolean merge, CompoundEdit edit) {
		this.applyCellOperation(cells, ranges, fmt, elemType, merge, false, false, edit);
	}

	/**
	 * 合并（tag 为 2）或拆分（tag 为 0）单元格区域，再设置格式
	 * 合并前若区域检查不通过则直接返回。
	 *
	 * @param cells        目标单元格对象（单个或多个）
	 * @param ranges       对应的区域对象数组
	 * @param fmt          格式对象，为 null 时不设置格式
	 * @param tag          操作类型
	 * @param flag         传给合并/拆分操作的标志
	 * @param applyBorders 传给格式设置的第一个标志
	 * @param applyFill    传给格式设置的第二个标志
	 * @param rc           撤销/重做对象
	 */
	private void applyCellOperation(SheetModel2[] cells, CellRange[] ranges, CellStyle2 fmt, int tag, boolean flag, boolean applyBorders, boolean applyFill, CompoundEdit rc) {
		AppContext2.setWaiting(true);
		boolean run = this.isEnabled();
		this.setEnabled(false);
		try {
			if (tag == 2) {
				DoorStateCache.clearRecords(this);
				// Merging stops before anything changes if check 41 or any auto-fit validation
				// returns a result. In that case no format is applied either.
				boolean flag2 = getCellValues(cells, ranges, 41) != null;
				if (flag2) return;

				for (int i = cells.length - 1; i >= 0; i--) {
					if (cells[i].getMergeManager(true).validateAutoFit(ranges, false, true) != null) return;
				}

				this.mergeCellRanges(cells, ranges, flag, rc);
			} else if (tag == 0) {
				this.unmergeCellRanges(cells, ranges, flag, rc);
			}
			// The format is applied after the merge or unmerge. It is also applied for tags other
			// than 2 and 0.
			if (fmt != null) this.applyFormatCells(cells, ranges, fmt, applyBorders, applyFill, rc);

			this.endBatch();
		} finally {
			this.setEnabled(run);
			AppContext2.setWaiting(false);
		}
	}

	/**
	 * 对 Vector 中的各区域设置格式
	 *
	 * @param cells 目标单元格对象（单个或多个）
	 * @param data  存放 CellRange 对象的 Vector
	 * @param fmt   格式对象
	 * @param rc    撤销/重做对象
	 */
	@Override
	public void applySelectionFormat(SheetModel2[] cells, Vector data, CellStyle2 fmt, CompoundEdit rc) {
		CellRange[] ranges = new CellRange[data.size()];
		data.toArray(ranges);
		this.applyFormatCells(cells, ranges, fmt, false, false, rc);
	}

	/**
	 * 对单个矩形区域设置格式
	 * @param cells 目标单元格对象（单个或多个）
	 * @param r0    开始行
	 * @param c0    开始列
	 * @param r1    结束行
	 * @param c1    结束列
	 * @param fmt   格式对象
	 * @param flag  撤销/重做对象
	 */
	@Override
	public void applyToRect(SheetModel2[] cells, int r0, int c0, int r1, int c1, CellStyle2 fmt, CompoundEdit flag) {
		this.applyFormatCells(cells, new CellRange[] {new CellRange(r0, c0, r1, c1)}, fmt, false, false, flag);
	}

	/**
	 * 对各单元格对象的各区域设置格式
	 * 区域涉及需特殊处理的部分时，先对原区域按模式 1 设置，再对处理后的区域按模式 2 设置。
	 * @param cells  目标单元格对象（单个或多个）
	 * @param ranges 要设置的单元格区域数组
	 * @param fmt    格式对象
	 * @param tag    传给单元格对象的第一个标志
	 * @param flag   传给单元格对象的第二个标志
	 * @param rc     撤销/重做对象
	 */
	@Override
	public void applyFormatCells(SheetModel2[] cells, CellRange[] ranges, CellStyle2 fmt, boolean tag, boolean flag, CompoundEdit rc) {
		if (cells == null) return;

		for (int i = 0; i < cells.length; i++) {
			// When ranges is null nothing is formatted, but each cell object is still marked
			// changed.
			int length = ranges == null ? 0 : ranges.length;
			for (int j = 0; j < length; j++) {
				// A single range passes the original array through. With several ranges, each one
				// is wrapped in its own one-element array.
				CellRange[] sucessfulRanges = length == 1 ? ranges : new CellRange[] {ranges[j]};
				CellRange[] validRanges = getDataRanges(cells[i], sucessfulRanges, null, 24);
				int mode = 0;

				if (validRanges != null) {
					 int aType = SheetUtils.getRangeType(ranges[j].getStartRow(), ranges[j].getStartColumn(), ranges[j].getEndRow(), ranges[j].getEndColumn());

					 // For range types 1 and 3 with resolved ranges, the original ranges are
					 // formatted in mode 1 first. The resolved ranges are then formatted in mode
					 // 2. Every other case makes one call in mode 0.
					 if (aType == 1 || aType == 3) {
						 cells[i].applyFormatBlock(sucessfulRanges, 1, fmt, tag, flag, rc);
						 mode = 2;
					 }
				}
				SheetModel2 cell = cells[i];

				cell.applyFormatBlock((validRanges != null) ? validRanges : sucessfulRanges, mode, fmt, tag, flag, rc);
			}
			cells[i].markDirty(0x400000L);
		}
		ClipItemFactory.refreshViews(this.getAppContext());
	}

	/**
	 * 对当前选定单元格对象的矩形区域设置格式
	 * @param r0   开始行
	 * @param c0   开始列
	 * @param r1   结束行
	 * @param c1   结束列
	 * @param fmt  格式对象
	 * @param edit 撤销/重做对象
	 */
	@Override
	public void formatSelectedRange(int r0, int c0, int r1, int c1, CellStyle2 fmt, CompoundEdit edit) {
		this.formatRange(this.getSelectedCells(), r0, c0, r1, c1, fmt, edit);
	}

	/**
	 * 对给定单元格对象的矩形区域设置格式并刷新
	 * @param cells 目标单元格对象
	 * @param r0    开始行
	 * @param c0    开始列
	 * @param r1    结束行
	 * @param c1    结束列
	 * @param fmt   格式对象，为 null 时不做任何事
	 * @param edit  撤销/重做对象
	 */
	@Override
	public void formatRange(SheetModel2[] cells, int r0, int c0, int r1, int c1, CellStyle2 fmt, CompoundEdit edit) {
		AppContext2.setWaiting(true);
		boolean runEnabled = this.isEnabled();
		this.setEnabled(false);
		try {
			if (fmt == null) return;
			this.applyToRect(cells, r0, c0, r1, c1, fmt, edit);
			SheetFormulaUtil.repaintAll(this.getAppContext());
			this.endBatch();
			ClipItemFactory.refreshViews(this.getAppContext());
		} finally {
			this.setEnabled(runEnabled);
			AppContext2.setWaiting(false);
		}
	}

	/**
	 * 将字体格式应用到当前选定区域，撤销标签使用默认值
	 * @param g 格式对象
	 */
	@Override
	public void applyFormat(CellStyle2 g) {
		applyFormatWithLabel(g, 0, true, null);
	}

	/**
	 * 将字体格式应用到当前选定区域，作为一次可撤销的操作提交并同步
	 * @param fmt   格式对象
	 * @param flag  格式属性的类型
	 * @param flag2 传给 applyFontFormat 的标志
	 * @param desc  撤销/重做标签，为 null 时使用“字体”
	 */
	@Override
	public void applyFormatWithLabel(CellStyle2 fmt, int flag, boolean flag2, String desc) {
		AppContext2.setWaiting(true);

		boolean flag3 = this.isEnabled();
		this.setEnabled(false);

		try {
			Vector data = this.getActiveSheetRows();
			// When there are no active rows, the method returns before any edit is created or
			// anything is sent.
			if (data == null) return;

			SheetModel2[] cells = this.getSelectedCells();
			// The label is built from fmt.formatId, so fmt must not be null here.
			String label = String.valueOf(DoorsUtil.toCode(fmt.formatId));
			label = label + DoorsUtil.toCode(flag);
			CompoundEdit edit = new CompoundEdit();
			this.applyFontFormat(cells, this.getActiveSheetRanges(), fmt, flag, true, flag2, edit);
			edit.end();
			SheetFormulaUtil.applyToSheet(edit, this, (desc != null) ? desc : "字体");

			// Both sync messages are sent after the edit has been committed to the sheet.
			CellSyncSender.broadcastIntsVectorsWith(this, String.valueOf('\n'), this.getIndices(cells), data, label, this.sheetView.indexOfStyle(fmt));
			CellSyncSender.sendPlainVectors(this, String.valueOf('\n'), this.getIndices(cells), data, label, fmt);
		} finally {
			this.setEnabled(flag3);
			AppContext2.setWaiting(false);
		}
	}

	/**
	 * 对各单元格对象的各区域设置指定类型的格式属性
	 * @param cells       目标单元格对象（单个或多个）
	 * @param ranges      对应的区域对象数组
	 * @param fmt         格式对象
	 * @param what        格式属性的类型
	 * @param plusdecor   传给单元格对象的第一个标志
	 * @param plusborders 传给单元格对象的第二个标志
	 * @param edit        撤销/重做对象
	 */
	@Override
	public void applyFontFormat(SheetModel2[] cells, CellRange[] ranges, CellStyle2 fmt, int what, boolean plusdecor, boolean plusborders, CompoundEdit edit) {
		ClipItemFactory.refreshViews(this.getAppContext());
		if (this.adapter != null) this.adapter.refresh();

		// Cell objects are processed from last to first.
		for (int i = cells.length; i-- > 0;) {
			int length = ranges == null ? 0 : ranges.length;
			for (int j = 0; j < length; j++) {
				CellRange[] sucessfulRanges = length == 1 ? ranges : new CellRange[] {ranges[j]};
				CellRange[] validRanges = getDataRanges(cells[i], sucessfulRanges, null, 24);

				int mode = 0;

				if (validRanges != null) {
					int aType = SheetUtils.getRangeType(ranges[j].getStartRow(), ranges[j].getStartColumn(), ranges[j].getEndRow(), ranges[j].getEndColumn());

					if (aType == 1 || aType == 3) {
						cells[i].applyFormatWithFlags(sucessfulRanges, 1, fmt, what, plusdecor, plusborders, edit);
						mode = 2;
					}
				}
				SheetModel2 cur = cells[i];

				cur.applyFormatWithFlags((validRanges != null) ? validRanges : sucessfulRanges, mode, fmt, what, plusdecor, plusborders, edit);
			}
		}
	}

	/**
	 * 清除指定区域的单元格（作为一次可撤销的操作提交并同步）
	 * 若 clearCellData 返回非 null 结果，则不提交。
	 *
	 * @param cells 目标单元格数组
	 * @param data  存放要清除的 CellRange 对象的 Vector
	 */
	@Override
	public void clearCells(SheetModel2[] cells, Vector data) {
		AppContext2.setWaiting(true);
		boolean flag = this.isEnabled();
		this.setEnabled(false);
		try {
			if (cells == null || data == null) return;
			// This send happens before clearing. If clearing fails, the message has already gone
			// out, but the edit is never finished or applied.
			CellSyncSender.sendPlainVectors(this, String.valueOf('\u0014'), this.getIndices(cells), data, null, null);
			CompoundEdit edit = new CompoundEdit();
			CellRange[] clearArray = new CellRange[data.size()];
			data.toArray(clearArray);
			if ((this.clearCellData(cells, clearArray, edit)) != null) return;

			RecalcController.applyToCells(cells, clearArray);
			edit.end();
			SheetFormulaUtil.applyToSheet(edit, this, "清除单元格");

			ClipItemFactory.refreshViews(this.getAppContext());
			CellSyncSender.broadcastIntsVectors(this, String.valueOf('\u0014'), this.getIndices(cells), data, null);
			FormulaWriter.writeClear(this.getAppContext());
			this.notifyUpdate(this, new Object[] { 8 });
		} finally {
			this.setEnabled(flag);
			AppContext2.setWaiting(false);
		}

	}

	/**
	 * 清除单个单元格对象的一个矩形区域
	 * @param cell 目标单元格对象
	 * @param r0   开始行
	 * @param c0   开始列
	 * @param r1   结束行
	 * @param c1   结束列
	 * @param edit 撤销/重做对象
	 * @return 成功时为 null，否则为出错时返回的对象
	 */
	@Override
	public Object clearCellRange(SheetModel2 cell, int r0, int c0, int r1, int c1, CompoundEdit edit) {
		return clearCellData(new SheetModel2[] {cell}, new CellRange[] {new CellRange(r0, c0, r1, c1)}, edit);
	}

	/**
	 * Clears the data of the given cell ranges, notifying value changes before and after clearing.
	 *
	 * @param cells  target cell array
	 * @param ranges cell range array to clear.
	 * @param edit   the undo/redo edit object.
	 * @return null if success, otherwise the object returned by the failing check.
	 */
	@Override
	public Object clearCellData(SheetModel2[] cells, CellRange[] ranges, CompoundEdit edit) {
		Vector<Vector<CellRange>> vv = new Vector<>();
		int len = cells.length;

		for (int i = 0; i < len; i++) {
			Vector<CellRange> v = new Vector<>();
			// The first pass collects all ranges for every cell before anything is cleared. An
			// error from any cell returns with no data touched.
			Object error = getValuesWithData(new SheetModel2[] {cells[i]}, ranges, v, 22);
			if (error != null) return error;
			CellRange[] clips = getDataRanges(cells[i], ranges, null, 22);
			if (clips == null) clips = ranges;

			CellRange[] ca = clips;
			int alen = clips.length;

			for (int j = 0; j < alen; j++) v.add(ca[j]);
			vv.add(v);
		}

		for (int i = 0; i < len; i++) {
			Vector<CellRange> v = vv.get(i);
			CellRange[] ca = new CellRange[v.size()];
			v.toArray(ca);
			// Listeners are notified before the clear with true and after it with false. Both
			// calls use the same resolved ranges.
			fireValueActionOnCells(new SheetModel2[] {cells[i]}, ca, ranges, 22, true, edit);

			SheetModel2 cell = cells[i];
			// A locked cell object without flag 8192 goes through tryClearCellsQuiet over all
			// cells and the original ranges. Its result is ignored. Every other cell object clears
			// its resolved ranges directly.
			if (cell.isLocked() && (cell.getFlags() & 8192) == 0)
				tryClearCellsQuiet(cells, ranges, edit);
			else
				cell.clearData(ca, edit);

			// Row heights are refitted after each clear, and before the closing notification.
			RowAutoFit.fitRowsToRanges(cell, ca, edit);
			fireValueActionOnCells(new SheetModel2[] {cell}, ca, ranges, 22, false, edit);
		}

		getActiveSheet().markDirty(32768L);
		return null;
	}

	/**
	 * 清除当前选定区域的单元格格式（作为一次可撤销的操作提交并同步）
	 */
	@Override
	public void clearStyles() {
		AppContext2.setWaiting(true);
		boolean run = this.isEnabled();
		this.setEnabled(false);
		try {
			SheetModel2[] cells = this.getSelectedCells();
			Vector data = this.getActiveSheetRows();
			if (cells == null || data == null) return;
			CellRange[] targetRanges = this.getActiveSheetRanges();
			CompoundEdit edit = new CompoundEdit();
			Object abort = (this.clearCellAttributes(cells, targetRanges, edit));
			if (abort != null) return;

			edit.end();
			SheetFormulaUtil.applyToSheet(edit, this, "清除单元格格式");

			SheetModel2 cell = this.getActiveSheet();
			if (cell != null) cell.markDirty(33554432L);

			SheetOps.reloadWorkbook(this.getAppContext());

			ClipItemFactory.refreshViews(this.getAppContext());
			this.endBatch();
			CellSyncSender.broadcastIntsVectors(this, String.valueOf('\u0016'), this.getIndices(cells), data, null);
			CellSyncSender.sendPlainVectors(this, String.valueOf('\u0016'), this.getIndices(cells), data, null, null);
			FormulaWriter.writeAttributes(this.getAppContext());
			this.notifyUpdate(this, new Object[] { 9 });
		} finally {
			this.setEnabled(run);
			AppContext2.setWaiting(false);
		}
	}

	@Override
	public Object clearCellAttributes(SheetModel2[] cells, CellRange[] arrays, CompoundEdit edit) {
		// If check 21 fails, nothing is cleared.
		Object error = getCellValues(cells, arrays, 21);
		if (error != null) return error;
		int len = cells.length;

		while (len-- > 0) cells[len].clearAttributes(arrays, edit);
		return null;
	}

	/**
	 * 清除当前选定区域的单元格内容（作为一次可撤销的操作提交并同步）
	 * 若 tryEachCell 返回非 null 结果，则不提交。
	 */
	@Override
	public void clearValues() {
		AppContext2.setWaiting(true);
		boolean run = this.isEnabled();
		this.setEnabled(false);
		try {
			ClipItemFactory.refreshViews(this.getAppContext());
			SheetModel2[] cells = this.getSelectedCells();
			Vector data = this.getActiveSheetRows();
			if (cells == null || data == null) return;
			CellSyncSender.sendPlainVectors(this, String.valueOf('\u0015'), this.getIndices(cells), data, null, null);
			CompoundEdit edit = new CompoundEdit();
			CellRange[] clearArray = new CellRange[data.size()];
			data.toArray(clearArray);
			Object abort = (this.tryEachCell(cells, clearArray, true, edit));
			if (abort != null) return;
			edit.end();
			SheetFormulaUtil.applyToSheet(edit, this, "清除单元格内容");

			this.endBatch();
			CellSyncSender.broadcastIntsVectors(this, String.valueOf('\u0015'), this.getIndices(cells), data, null);

			FormulaWriter.writeContents(this.getAppContext());
			this.notifyUpdate(this, new Object[] { 10 });
		} finally {
			this.setEnabled(run);
			AppContext2.setWaiting(false);
		}
	}

	@Override
	public boolean canEditCell(SheetModel2 cell, int r0, int c0, int r1, int c1, CompoundEdit edit) {
		return canEditCellChecked(cell, r0, c0, r1, c1, false, edit);
	}

	@Override
	public boolean canEditCellChecked(SheetModel2 cell, int r0, int c0, int r1, int c1, boolean flag, CompoundEdit edit) {
		// Returns true only when every tryClear returned null.
		return tryEachCell(new SheetModel2[] {cell}, new CellRange[] {new CellRange(r0, c0, r1, c1)}, flag, edit) == null;
	}

	@Override
	public Object tryClearCellsQuiet(SheetModel2[] cells, CellRange[] arrays, CompoundEdit edit) {
		return this.tryEachCell(cells, arrays, false, edit);
	}

	/**
	 * 从后向前依次清除各单元格对象的给定区域，遇到非 null 结果即返回
	 * @param cells  单元格数组
	 * @param arrays 要清除的 CellRange 数组
	 * @param flag   传给单元格对象的标志
	 * @param edit   undo/redo object
	 * @return 全部成功时为 null，否则为第一个非 null 结果
	 */
	@Override
	public Object tryEachCell(SheetModel2[] cells, CellRange[] arrays, boolean flag, CompoundEdit edit) {
		int len = cells.length;
		// Works backwards and stops at the first non-null result. Cell objects already processed
		// stay cleared.
		while (len-- > 0) {
			Object error = (cells[len].tryClear(arrays, flag, edit));
			if (error != null) return error;
		}
		return null;
	}

	/**
	 * 清除以 (r0, c0) 为左上角、rows 行 cols 列的区域的内容
	 *
	 * @param r0   开始行
	 * @param c0   开始列
	 * @param rows 行数
	 * @param cols 列数
	 */
	@Override
	public void clearContents(int r0, int c0, int rows, int cols) {
		AppContext2.setWaiting(true);
		boolean run = this.isEnabled();
		this.setEnabled(false);
		try {
			Vector data = new Vector<>();
			// The size is turned into inclusive end bounds. For example, r0=2, c0=3, rows=4,
			// cols=2 gives rows 2-5 and columns 3-4.
			data.add(new CellRange(r0, c0, r0 + rows - 1, c0 + cols - 1));

			CellSyncSender.sendPlainVectors(this, String.valueOf('\u0015'), this.getCellIndicesByLayer(), data, null, null);

			CompoundEdit editDocument = new CompoundEdit();
			CellRange[] clearArray = new CellRange[data.size()];
			data.toArray(clearArray);
			// Clearing uses the selected cells, while the sync messages use getCellIndices.
			Object abort = (this.tryEachCell(this.getSelectedCells(), clearArray, true, editDocument));
			if (abort != null) return;

			editDocument.end();
			SheetFormulaUtil.applyToSheet(editDocument, this, "清除单元格内容");
			ClipItemFactory.refreshViews(this.getAppContext());

			CellSyncSender.broadcastIntsVectors(this, String.valueOf('\u0015'), this.getCellIndicesByLayer(), data, null);

			FormulaWriter.writeContents(this.getAppContext());
		} finally {
			this.setEnabled(run);
			AppContext2.setWaiting(false);
		}
	}

	/**
	 * 移除当前活动表格选定区域中的超链接
	 */
	@Override
	public void removeHyperlinks() {
		CompoundEdit editable = new CompoundEdit();
		SheetModel2 cell = this.getActiveSheet();
		Vector data = this.getActiveSheetRows();
		int len = data.size();

		// Every range's removal goes into the one edit, so a single undo restores them all.
		for (int i = 0; i < len; i++) {
			CellRange rect = (CellRange) data.get(i);
			cell.removeHyperlink(rect.getStartRow(), rect.getStartColumn(), rect.getEndRow(), rect.getEndColumn(), editable);
		}
		editable.end();
		SheetFormulaUtil.applyToSheet(editable, this, "删除超链接");
	}

	/**
	 * 合并当前选定单元格对象中的给定区域
	 *
	 * @param ranges  要合并的区域
	 * @param options 传给合并操作的标志
	 * @return 成功时为 null，否则为检查失败时返回的对象
	 */
	@Override
	public Object mergeSelection(CellRange[] ranges, boolean options) {
		return mergeCells(getSelectedCells(), ranges, options, true);
	}

	/**
	 * 执行合并单元格区域操作
	 *
	 * @param cells  目标单元格数组
	 * @param arrays 要合并的 CellRange 数组
	 * @param merged 传给合并操作的标志
	 * @param mode   传给区域检查的标志
	 * @return Object null 或检查失败时返回的对象
	 */
	@Override
	public Object mergeCells(SheetModel2[] cells, CellRange[] arrays, boolean merged, boolean mode) {
		AppContext2.setWaiting(true);
		boolean run = this.isEnabled();
		Object abort = null;
		this.setEnabled(false);

		try {
			// All checks run before an edit exists, so a failed check leaves nothing to undo.
			if ((abort = getCellValuesChecked(cells, arrays, 41, mode)) != null) return abort;

			for (int i = cells.length - 1; i >= 0; i--) {
				if ((abort = cells[i].getMergeManager(true).validateAutoFit(arrays, false, mode)) != null) return abort;
			}

			// The cached records are cleared only once every check has passed.
			DoorStateCache.clearRecords(this);
			if (this.adapter != null) this.adapter.refresh();

			CompoundEdit edit = new CompoundEdit();
			this.mergeCellRanges(cells, arrays, merged, edit);
			edit.end();
			SheetFormulaUtil.applyToSheet(edit, this, "合并单元格");

			ClipItemFactory.refreshViews(this.getAppContext());
			FormulaWriter.writeMerge(this.getAppContext(), merged);
		} finally {
			this.setEnabled(run);
			AppContext2.setWaiting(false);
		}
		// Success returns null. A failed check returns the check's result from inside the try
		// block.
		return null;
	}

	/**
	 * 通过各单元格对象的合并区域管理器合并给定区域，没有管理器时新建一个
	 *
	 * @param sheets  目标单元格数组
	 * @param regions 要合并的区域
	 * @param flag    传给合并区域管理器的标志
	 * @param edit    撤销/重做对象
	 */
	@Override
	public void mergeCellRanges(SheetModel2[] sheets, CellRange[] regions, boolean flag, CompoundEdit edit) {
		if (sheets == null) return;

		for (int i = sheets.length - 1; i >= 0; i--) {
			// Attachment 2 is taken as the merge region manager. When it is absent, a new manager
			// is built for that cell object.
			MergeRegionManager mrm = (MergeRegionManager) sheets[i].getOperations(2);
			if (mrm == null) mrm = new MergeRegionManager(sheets[i]);
			mrm.resetMergeRects(regions, flag, edit);
		}
	}

    @Override
    public void notifyRangeChanged(int firstRow, int firstCol, int lastRow, int lastCol, int flags) {
        if (chartEditor == null) {
            return;
        }

        // An embedded workbook that has a context id gets range deltas; all others get plain range
        // updates.
        if (embedded && hasContext()) {
            chartEditor.applyRangeDelta(firstRow, firstCol, lastRow, lastCol, flags);
        } else {
            chartEditor.applyRange(firstRow, firstCol, lastRow, lastCol, flags);
        }
    }

    @Override
    public void notifyRangeEnd(int firstRow, int firstCol, int lastRow, int lastCol, int flags) {
        if (chartEditor == null) {
            return;
        }

        chartEditor.clearRange(firstRow, firstCol, lastRow, lastCol, flags);
    }

    @Override
    public int bindEditor(SpreadsheetView other, int mode) {
        if (chartEditor == null) {
            chartEditor = new FormatEditor(this);
        }

        // The format editor is created on first bind, so the other accessors treat a null editor
        // as idle or empty.
        return chartEditor.getEditorId((FormatEditor) other.getChartEditor(), mode);
    }

    @Override
    public Object[] getRefTarget(int index) {
        return chartEditor != null ? chartEditor.getValuesAt(index) : null;
    }

    @Override
    public boolean isEditorIdle() {
        return chartEditor == null || chartEditor.isIdle();
    }

    @Override
    public int indexOfName(String name) {
        return resolveNameIn(this, null, name);
    }

    @Override
    public int resolveNameIn(SpreadsheetView owner, SheetModel2 scope, String name) {
        PrintNames resolver = PrintNames.find(owner != null ? owner : this);
        DefinedName entry = resolver != null ? resolver.findName(scope, name) : null;
        // When no name entry is found, the raw name is looked up in the workbook table.
        return ((AttributeStore) sheetView).indexOfName(entry != null ? entry.getText() : name);
    }

    @Override
    public Object putProperty(Object key, Object value) {
        // A null value removes the key and returns the value it had. A non-null value is stored
        // and returned itself.
        if (value == null) {
            return properties.remove(key);
        }
        properties.put(key, value);
        return value;
    }

    @Override
    public Object getProperty(Object key) {
        return properties.get(key);
    }

    private void computeSizing() {
        activeIndex2 = RowAutoFit.getFontHeight(baseStyle);
        int[] parts = SheetUtils.getDigitMetrics(this);
        // Width is eight times the first metric plus the second, rounded up to a multiple of
        // eight. For example, 7 and 5 give 61, which becomes 64.
        lastIndex = roundUpToEight(parts[0] * 8 + parts[1]);
    }

    private int roundUpToEight(int width) {
        // Exact multiples are kept as they are, so 64 stays 64. A negative width has a
        // non-positive remainder and is not rounded.
        int remainder = width % 8;
        return remainder > 0 ? width + (8 - remainder) : width;
    }

    @Override
    public CellStyle2 getCachedBounds() {
        if (cachedBounds == null) {
            cachedBounds = new CellStyle2(this);
        }
        return cachedBounds;
    }

    @Override
    public boolean isDocumentReady() {
        return document != null && document.isReady();
    }

    @Override
    public boolean isDocumentBusy() {
        return document.isBusy() ? true : false;
    }

    @Override
    public void setNeedsRefresh(boolean needsRefresh) {
        if (needsRefresh) {
            flags |= 0x0001;
        } else {
            flags &= 0xfe;
        }
    }

    @Override
    public boolean isNeedsRefresh() {
        return (flags & 0x0001) != 0;
    }

    @Override
    public void setCalcPending(boolean calcPending) {
        if (calcPending) {
            flags |= 0x0002;
        } else {
            flags &= 0xfd;
        }
    }

    @Override
    public boolean isCalcPending() {
        return (flags & 0x0002) != 0;
    }

    @Override
    public void setRepaintPending(boolean repaintPending) {
        if (repaintPending) {
            flags |= 0x0004;
        } else {
            flags &= 0xfffb;
        }
    }

    @Override
    public boolean isRepaintPending() {
        return (flags & 0x0004) != 0;
    }

    @Override
    public void setLayoutPending(boolean layoutPending) {
        if (layoutPending) {
            flags |= 0x0008;
        } else {
            flags &= 0xf7;
        }
    }

    @Override
    public boolean isLayoutPending() {
        return (flags & 0x0008) != 0;
    }

    @Override
    public void scheduleRefresh() {
        setPendingUpdate(true);
    }

    @Override
    public synchronized void setPendingUpdate(boolean pending) {
        // Any open suspension (counter above zero), a missing or inactive document, or a suspended
        // state drops the request entirely. Nothing is queued for later.
        if (counter > 0 || document == null || !document.isUpdatesEnabled() || isSuspended()) {
            return;
        }

        short current = flags;
        if (pending) {
            // Requesting an update sets bits 0x20 and 0x100 together. The document is notified
            // only when 0x20 was clear beforehand, so repeated requests fire a single change until
            // the bits are cleared again.
            flags = (short) (current | 0x0120);
            setFlagBit40(true);
            if ((current & 0x20) == 0) {
                document.markModified();
            }
        } else {
            setFlagBit40(false);
            DoorData data = getDataAt(265537);
            if (data != null) {
                data.setModified(false);
            }
            // Clearing drops both bits together, after bit 0x40 and the modified mark on data
            // 265537 have been reset.
            flags = (short) (current & ~0x0120);
        }
    }

    /** Whether refresh requests are dropped (see setPendingUpdate) while a batch of edits runs. */
    @Override
    public boolean isSuspended() {
        return suspended;
    }

    @Override
    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }

    @Override
    public synchronized void adjustSuspend(boolean suspend) {
        if (suspend) {
            // Suspensions nest, so each suspend needs a matching resume. Resuming at zero leaves
            // the count at zero rather than going negative.
            counter = counter + 1;
        } else if (counter > 0) {
            counter = counter - 1;
        }
    }

    @Override
    public synchronized void resetState(int mask) {
        // The suspension count is zeroed even when the document is inactive. Unbalanced
        // adjustSuspend calls therefore end here.
        counter = 0;

        if (document == null || !document.isUpdatesEnabled()) {
            return;
        }

        // Mask bit 0x1 clears both 0x20 and 0x100. Bit 0x4 clears only 0x100 and is ignored when
        // 0x1 is also set, because of the else-if.
        if ((mask & 0x0001) != 0) {
            flags &= ~0x0120;
        } else if ((mask & 0x0004) != 0) {
            flags &= 0xfeff;
        }

        if ((mask & 0x0010) != 0) {
            flags &= 0xffbf;
        }
    }

    @Override
    public boolean isPaintPending() {
        return (flags & 0x0020) != 0;
    }

    @Override
    public void setFlagBit40(boolean flag) {
        // Bit 0x40 is gated like setPendingUpdate and is not changed while suspended. Bit 0x80 has
        // no such gate.
        if (counter > 0 || document == null || !document.isUpdatesEnabled()) {
            return;
        }

        if (flag) {
            flags |= 0x0040;
        } else {
            flags &= 0xffbf;
        }
    }

    @Override
    public boolean isFlagBit40() {
        return (flags & 0x0040) != 0;
    }

    @Override
    public void setFlagBit100(boolean flag) {
        if (counter > 0 || document == null || !document.isUpdatesEnabled()) {
            return;
        }

        if (flag) {
            flags |= 0x0100;
        } else {
            flags &= 0xfeff;
        }
    }

    @Override
    public boolean isFlagBit100() {
        return (flags & 0x0100) != 0;
    }

    @Override
    public void setFlagBit80(boolean flag) {
        if (flag) {
            flags |= 0x0080;
        } else {
            flags &= 0xff7f;
        }
    }

    @Override
    public boolean isFlagBit80() {
        return (flags & 0x0080) != 0;
    }

    @Override
    public void setReadOnlyState(boolean readOnly) {
        applyReadOnly(readOnly);
    }

    /** Whether the book was opened read-only (option 0,1,10), so edits are refused. */
    @Override
    public boolean isReadOnlyView() {
        return readOnly;
    }

    @Override
    public EditController getGraphicAt(int id) {
        SheetModel2 sheet = getSheetById(id);
        if (sheet != null) {
            return sheet.getEditController(); // return the graphic of the current worksheet
        }
        return null;
    }

    @Override
    public void setGraphicAt(int id, ChartObject g) {
        getSheetById(id).setGraphic(g); // Set the graphic for the current worksheet
    }

    @Override
    public void setGraphic(int id, EditController editController) {
        setGraphicAt(id, (ChartObject) editController);
    }

    @Override
    public void setContextId(int contextId) {
        this.contextId = contextId;
    }

    @Override
    public int getContextId() {
        return contextId;
    }

    @Override
    public boolean hasContext() {
        return contextId != -1;
    }

    @Override
    public void setModeValue(int mode) {
        this.mode = mode;
    }

    @Override
    public int getModeValue() {
        return mode;
    }

    @Override
    public void setPrintSettings(PrintSettings printer) {
        this.printer = printer;
    }

    @Override
    public PrintSettings getPrinter() {
        return printer;
    }

    @Override
    public void setTabBackground(Color tabBGColor) {
        // 获取选中的工作表
        SheetModel2[] sheetSelects = getSelectedCells();

        if (sheetSelects == null) {
            return;
        }

        CompoundEdit edit = new CompoundEdit();

        // Protected sheets are skipped. All changes to the rest go into one compound edit, which
        // is ended and applied as a single undoable step.
        for (int i = sheetSelects.length; i-- > 0; ) {
            if (!sheetSelects[i].isShapeSelected()) {
                sheetSelects[i].setBackground(tabBGColor, edit);
            }
        }

        edit.end();

        SheetFormulaUtil.applyToSheet(edit, this, "工作表标签背景颜色");

        ColorSetter.apply(getAppContext(), tabBGColor);

        scheduleRefresh();
    }

    @Override
    public void setTabFontColor(Color color) {
        // 获取选中的工作表
        SheetModel2[] sheetSelects = getSelectedCells();

        if (sheetSelects == null) {
            return;
        }

        CompoundEdit edit = new CompoundEdit();

        for (int i = sheetSelects.length; i-- > 0; ) {
            if (!sheetSelects[i].isShapeSelected()) {
                sheetSelects[i].setFontColor(color, edit);
            }
        }

        edit.end();

        SheetFormulaUtil.applyToSheet(edit, this, "工作表标签字体颜色");

        scheduleRefresh();
    }

    @Override
    public void setBaseStyle(CellStyle2 baseStyle) {
        applyBaseStyle(baseStyle, null);
    }

    /**
     * 添加撤销操作
     */
    @Override
    public void applyBaseStyle(CellStyle2 baseStyle, CompoundEdit edit) {
        this.baseStyle = baseStyle;
        // Only a non-null style marks the base style as loaded. A null style keeps the previous
        // loaded state, so getBaseStyle may still return the null.
        this.loaded = this.baseStyle == null ? this.loaded : true;

       this.activeIndex = this.sheetView.countStyle(this.baseStyle);

        setIntAttr(0, 1, 2, this.activeIndex);
        boolean state = isEnabled();
        // Processing is switched off so that queueFlag only collects flags. The finally block
        // restores the earlier state, and if that state was enabled, all queued flags run at once.
        setEnabled(false);

        try {
            ((AttributeStore) sheetView).reset();

            if (baseStyle.isFontChanged() || baseStyle.isSizeChanged()) {
                ((AttributeStore) sheetView).clearCharCache(); // 重置列宽缓存
                computeSizing();

                int unit = items != null ? items.size() : 0;

                for (int i = 0; i < unit; i++) {
                    SheetModel2 sheet = (SheetModel2) items.get(i);

                    // Rows 0 to 1048575 cover every row of the grid. Columns 0 to 16383 are used
                    // in the same way further down.
                    sheet.fitRowsWithEdit(0, 1048575, edit);
                    autoFitRow(sheet, 0, 1048575, edit);

                }
            }

            queueFlag(1L);

            if (baseStyle.reloadRequired) {
                SheetOps.reloadWorkbook(getAppContext());
            }

            scheduleRefresh();
        } finally {
            setEnabled(state);
        }

    }

    /**
     * 根据字体自适应大小
     */
    private void autoFitRow(SheetModel2 sheet, int firstRow, int lastRow, CompoundEdit edit) {
        // The sheet's last row is treated as exclusive and clamped to the requested range. A sheet
        // with no used rows returns early.
        int lastUsedRow = Math.min(sheet.getLastRow() - 1, lastRow);
        if (lastUsedRow < firstRow) {
            return;
        }

        int[] heights = RowAutoFit.computeRowHeightsRange(sheet, firstRow, lastUsedRow, 0, edit);
        if (heights == null) {
            return;
        }

        boolean v = false;
        for (int i = heights.length - 1; i >= 0; --i) {
            int row = firstRow + i;
            // A row whose height differs from the computed one counts as changed, unless it is a
            // merge anchor. Attribute 14 is applied to the whole range only when no row changed.
            if (sheet.getCellCode(row, true) != heights[i] && !sheet.isMergeAnchor(row)) {
                v = true;
            }
        }

        if (v == false) {
            fireActionInRange(sheet, new CellRange(firstRow, 0, lastRow, 16383), 14, edit);
        }
    }

    @Override
    public void refreshRows(CellStyle2 baseStyle, CompoundEdit edit) {
        boolean state = isEnabled();
        setEnabled(false);

        try {
            ((AttributeStore) sheetView).reset();

            if (baseStyle.isFontChanged() || baseStyle.isSizeChanged()) {
                ((AttributeStore) sheetView).clearCharCache();

                int count = items != null ? items.size() : 0;
                for (int i = 0; i < count; i++) {
                    SheetModel2 sheet = (SheetModel2) items.get(i);
                    sheet.fitRowsWithEdit(0, 1048575, edit);

                }
            }

            queueFlag(1L);

            if (baseStyle.reloadRequired) {
                SheetOps.reloadWorkbook(getAppContext());
            }

            scheduleRefresh();
        } finally {
            setEnabled(state);
        }

    }

    @Override
    public int getActiveIndex() {
        return activeIndex;
    }

    @Override
    public CellStyle2 getBaseStyle() {
        if (!loaded) {
            return new CellStyle2(this);
        }
        return baseStyle;
    }

    @Override
    public void setLockedFlag(boolean locked) {
        Object obj = getAttr(0, 2, 6);
        // Attribute (0, 2, 6) is a bit set where bit 1 is locked and bit 2 is hidden. A missing or
        // non-numeric value counts as 0.
        byte status = obj instanceof Number ? ((Number) obj).byteValue() : 0;

        if (locked) {
            status = (byte) (status | 1);
        } else {
            status = (byte) (status & 0xfffffffe);
        }

        setIntAttr(0, 2, 6, status);
    }

    @Override
    public boolean isLockedFlag() {
        Object obj = getAttr(0, 2, 6);
        byte status = obj instanceof Number ? ((Number) obj).byteValue() : 0;
        return ((status & 1) != 0);
    }

    @Override
    public void setHiddenFlag(boolean hidden) {
        Object obj = getAttr(0, 2, 6);
        byte status = obj instanceof Number ? ((Number) obj).byteValue() : 0;

        if (hidden) {
            status = (byte) (status | 2);
        } else {
            status = (byte) (status & 0xfffffffd);
        }

        setIntAttr(0, 2, 6, status);
    }

    @Override
    public boolean isHiddenFlag() {
        Object obj = getAttr(0, 2, 6);
        byte status = obj instanceof Number ? ((Number) obj).byteValue() : 0;
        return ((status & 2) != 0);
    }

    @Override
    public void showDirection(boolean rtl, AppContext2 context) {
        SheetModel2 sheet = getActiveSheet();

        if (sheet == null) {
            return;
        }

        CompoundEdit edit = new CompoundEdit();
        // The sheet task is added before the direction changes, so the edit captures the sheet's
        // state as it was before the change.
        edit.addEdit(new SheetTask(sheet));

        sheet.setRtlView(rtl);

        IShapeMediator mediator = context.getMediator();
        // When the context holds a chart mediator, the active view's shape mediator is used to
        // mirror shapes instead, if a view exists.
        if (mediator instanceof ChartMediator) {
            SheetView sv = (SheetView) context.getActiveView();
            if (sv != null) {
                mediator = sv.getShapeController();
            }
        }

        edit.addEdit(((SheetShapeModel) sheet.getShapeModel()).mirrorShapes(mediator));
        edit.end();

        SheetFormulaUtil.applyToSheet(edit, this, rtl ? "从右向左查看工作表" : "从左向右查看工作表");
    }

    @Override
    public boolean isOwnedByDocument() {
        return getAppContext().getDocumentManager().contains(document);
    }

    @Override
    public boolean isRtlView() {
        SheetModel2 sheet = getActiveSheet();
        return sheet != null ? sheet.isRtl() : false;
    }

    @Override
    public boolean isDefaultEnabled() {
        Object obj = getAttr(0, 1, 6);
        if (obj instanceof Boolean) {
            return ((Boolean) obj).booleanValue();
        }
        // A stored value of the wrong type is discarded and the global default is returned
        // instead.
        if (obj != null)
            setAttr(0, 1, 6, null);
        return SheetFormulaUtil.ssEnabled;
    }

    @Override
    public void setFlagDirty(boolean flag) {
        setDoorFlag(0, 1, 6, flag);
        SheetModel2 sheet = getActiveSheet();
        if (sheet != null) {
            sheet.markDirty(0x0000000002000000L);
        }
    }

    @Override
    public void setProtectedFlag(boolean flag) {
        RefCache.ignoreState(getAppContext(), flag);
    }

    @Override
    public void setCursorMode(int mode) {
        setIntAttr(0, 1, 7, mode);
    }

    @Override
    public int getCursorMode() {
        Object obj = getAttr(0, 1, 7);
        if (obj instanceof Integer) {
            return ((Integer) obj).intValue();
        }
        // A stored value that is not an Integer is discarded, and mode 0 is returned.
        if (obj != null)
            setAttr(0, 1, 7, null);
        return 0;
    }

    /**
     * 设置当前活跃表索引
     */
    @Override
    public void setCurrentIndex(int currentIndex) {
        // Setting the same index is skipped, so previousIndex keeps the index that was current
        // before the last real change.
        if (this.currentIndex == currentIndex) // 冗余控制
        {
            return;
        }

        previousIndex = this.currentIndex;
        this.currentIndex = currentIndex;
        // The index is also stored as document attribute (0, 1, 8) so it persists with the
        // document data.
        setIntAttr(0, 1, 8, currentIndex); // 将当前活跃工作表的索引保存到附表数据中

        // 动态获得当前活跃的工作表ID
        LayoutSettings vi = findCurrentView();
        if (vi != null) {
            // The active sheet is replaced only when a current view is found; otherwise the old
            // reference stays.
            activeCell = getSheetById(vi.getSheetId());
        }
    }

    /**
     * 获取当前活跃表索引
     */
    @Override
    public int getCurrentIndex() {
        return currentIndex;
    }

    private void applyReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
        setDoorFlag(0, 1, 10, readOnly);
    }

	@Override
	public boolean isReadOnly() {
		return fullRecalc;
	}

    /**
     * 取已经用过的最大工作表索引
     */
    @Override
    public int getNextId() {
        int id = 1;
        // Ids start at 1 and the result is one above the largest sheet id. For example, ids 3 and
        // 7 give 8.
        for (int i = (items != null ? items.size() : 0) - 1; i >= 0; --i) {
            int ni = ((SheetModel2) items.get(i)).getIndex();
            if (id <= ni) {
                id = ni + 1;
            }
        }
        return id;
    }

    @Override
    public int getNextAnchorId() {
        // Dependent-item ids are never below 465537, even when the list is empty.
        int id = 465537;
        for (int i = (dependentItems != null ? dependentItems.size() : 0) - 1; i >= 0; --i) {
            int ni = ((SheetModel2) dependentItems.get(i)).getIndex();
            if (id <= ni) {
                id = ni + 1;
            }
        }
        return id;
    }

    /**
     * 取最大浮动锚点索引
     */
    @Override
    public int getNextShapeId() {
        // Shape ids are taken from the cellMap keys and are never below 65537. An empty map
        // returns 65537.
        int id = 65537;
        int size = cellMap != null ? cellMap.size() : 0;
        if (size == 0) {
            return id;
        }

        int[] keys = cellMap.keys();
        for (int i = size - 1; i >= 0; --i) {
            if (id <= keys[i]) {
                id = keys[i] + 1;
            }
        }
        return id;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        runIfEnabled();
    }

    @Override
    public void queueFlag(long flag) {
        queueFlagAt(-1, flag);
    }

    @Override
    public void queueFlagAt(int id, long flag) {
        if (id != -1) {
            styleHelper.markSheet(id);
        }
        styleHelper.addFlags(flag);

        runIfEnabled();
    }

    @Override
    public void runIfEnabled() {
        if (!enabled) {
            return;
        }
        run();
    }

    @Override
    public void run() {
        collectDirtyCells();

        long flags = styleHelper.getFlags();
        if (flags == 0) {
            return;
        }

        // Flag bits 0x10 or 0x20 force a workbook reload before charts are refreshed.
        if ((flags & 0x10L) != 0 || (flags & 0x20L) != 0) {
            SheetOps.reloadWorkbook(getAppContext());
        }

        SheetOps.refreshCharts();

        if (!AppContext2.silentMode) {
            fireSheetEvent(styleHelper);
        }

        // 重置状态
        styleHelper.clear();
    }

    private void collectDirtyCells() {
        // Processing is disabled during the scan so nested queueFlag calls do not re-enter run. It
        // is set back to true at the end whatever it was before.
        enabled = false;
        Vector sheets = getSheets();

        for (int i = (sheets != null ? sheets.size() : 0) - 1; i >= 0; --i) {
            SheetModel2 sheet = (SheetModel2) sheets.get(i);
            long cellFlags = sheet.getDirtyMask();
            if (cellFlags == 0) {
                continue; // 如果指定工作表没有变动, 则直接跳过
            }

            sheet.beginDirtyScan();
            styleHelper.addSheetFlags(getActiveId(), cellFlags);
            sheet.endDirtyScan();
        }

        SheetModel2[] selected = getSelectedCells();
        // Selected sheets are scanned as well, so a sheet that is both listed and selected is only
        // counted again if its dirty mask is still non-zero after the first scan.
        for (int i = (selected != null ? selected.length : 0) - 1; i >= 0; --i) {
            SheetModel2 sheet = selected[i];
            long cellFlags = sheet.getDirtyMask();
            if (cellFlags == 0) {
                continue;
            }

            sheet.beginDirtyScan();
            styleHelper.addSheetFlags(getActiveId(), cellFlags);
            sheet.endDirtyScan();
        }

        enabled = true;
    }

    @Override
    public DoorData getDataAt(int id) {
        // Id 0 means the document's own attributes. Other ids go to a sheet with that id, and if
        // there is none, to the client document.
        if (id == 0) {
            return docAttributes;
        }

        SheetModel2 sheet = getSheetById(id);
        if (sheet != null) {
            return sheet.getDoorData();
        }
        return document.getDataAt(id);
    }

    @Override
    public DoorData getDoorDataOf(SheetModel2 sheet) {
        return sheet != null ? sheet.getDoorData() : null;
    }

    @Override
    public void setDoorFlag(int id, int section, int index, boolean value) {
        setAttr(id, section, index, value ? Boolean.TRUE : Boolean.FALSE);
    }

    @Override
    public void setIntAttr(int id, int section, int index, int value) {
        setAttr(id, section, index, ColorUtil.box(value));
    }

    @Override
    public void setAttr(int id, int section, int index, Object value) {
        if (id == 0) {
            docAttributes.setValue(section, index, value);
        } else {
            SheetModel2 sheet = getSheetById(id);
            if (sheet != null) {
                sheet.putValue(section, index, value);
            } else {
                getDataAt(id).setValue(section, index, value);
            }
        }
    }

    @Override
    public Object getAttr(int sheetId, int rowIndex, int columnIndex) {
        if (sheetId == 0) {
            return docAttributes.getValue(rowIndex, columnIndex);
        }

        SheetModel2 sheet = getSheetById(sheetId);
        if (sheet != null) {
            return sheet.getValue(rowIndex, columnIndex);
        }

        DoorData data = getDataAt(sheetId);
        return data == null ? null : data.getValue(rowIndex, columnIndex);
    }

    @Override
    public int indexOfDoorValue(int id, Object[] values) {
        if (id == 0) {
            int index = 101;
            // For the document, values go into the first empty section at or after 101, and that
            // section number is returned.
            while (docAttributes.getRowLength(index) != 0) {
                ++index;
            }
            setDoorValues(id, index, values);
            return index;
        }

        SheetModel2 sheet = getSheetById(id);
        if (sheet != null) {
            return sheet.indexOfAll(values);
        }
        return getDataAt(id).indexOfAll(values);
    }

    @Override
    public void setDoorValues(int id, int section, Object[] values) {
        DoorData data = getDataAt(id);

        int valueCount = values == null ? 0 : values.length;
        int end = data.getRowLength(section);

        // When the new array is shorter than the stored row, the trailing entries are set to null.
        // A null array clears the whole section.
        if (valueCount < end) {
            for (int i = valueCount; i < end; ++i) {
                data.setValue(section, i, null);
            }
        }

        for (int i = valueCount - 1; i >= 0; --i) {
            data.setValue(section, i, values[i]);
        }
    }

    @Override
    public void replaceDoorValues(int id, int section, Object[] values) {
        if (id == 0) {
            setDoorValues(id, section, values);
            return;
        }

        SheetModel2 sheet = getSheetById(id);
        if (sheet != null) {
            sheet.setValues(section, values);
        } else {
            getDataAt(id).setRow(section, values);
        }
    }

    @Override
    public Object[] getDoorValues(int id, int section) {
        DoorData data = getDataAt(id);
        if (data == null) {
            return null;
        }

        // Special sections are copied entry by entry. An empty one gives null instead of an empty
        // array.
        if (isSpecial(id, section)) {
            int end = data.getRowLength(section);
            if (end <= 0) {
                return null;
            }
            Object[] values = new Object[end];
            for (int i = 0; i < end; ++i) {
                values[i] = data.getValue(section, i);
            }
            return values;
        }

        return data.getRow(section);
    }

    @Override
    public int getAttrIndexAt(int id, int index) {
        if (id == 0) {
            Object[] values = getDoorValues(docAttributes.size(), index);
            return indexOfDoorValue(id, values);
        }

        SheetModel2 sheet = getSheetById(id);
        return sheet != null ? sheet.getAttrIndex(index) : -1;
    }

    @Override
    public void removeRecord(int id, int index) {
        if (id == 0) {
            docAttributes.clearRow(index);
        } else {
            SheetModel2 sheet = getSheetById(id);
            if (sheet != null) {
                sheet.releaseStoreId(index);
            } else {
                getDataAt(id).clearRow(index);
            }
        }
    }

    @Override
    public boolean isEmpty() {
        return ((items != null && items.size() > 0) || (dependentItems != null && dependentItems.size() > 0));
    }

    @Override
    public IntList getSelectionList() {
        if (document.isLocked() || chartEditor == null || chartEditor.isEmpty()) {
            return null;
        }

        int[] selection = chartEditor.getColumns();
        int count = chartEditor.getColumnCount();
        // A single column 0 is treated the same as no selection.
        if (count < 1 || (selection.length == 1 && selection[0] == 0)) {
            return null;
        }

        // Only the first two mark arrays are allocated, and marks[0] is the one passed to
        // buildPattern.
        boolean[][] marks = new boolean[3][];
        marks[0] = new boolean[count];
        marks[1] = new boolean[sheetView.getFlags()];

        int size = items.size();
        for (int i = 0; i < size; ++i) {
            ((SheetModel2) items.get(i)).markPatternFlags(marks);
        }

        return chartEditor.buildPattern(marks[0]);
    }

	@Override
	public void recalculate(){
		// An empty document skips layout and cleanup; collectUsage is still called, with null
		// arrays.
		if(document.isEmpty())
		{
			collectUsage(null,null);
			return;
		}

		deleteLogSheet();

		applyLayout();
		if(isReady())
			SheetInteractions.refreshViewShapes(this);
		
		clearItems();
		// Stale tables are removed both before and after the usage pass, so flags are computed
		// only for live tables and anything fillFlags leaves unreferenced is dropped too.
		removeStaleItems();					/* 如果模型中的无效，则剔除它 */
		
		// Array sizes come from the document attribute and the current chart editor and flag
		// counts, so they match what collectUsage and fillFlags expect to index.
		int[] indexs = new int[getDocContext().getCount(268435484)];
		boolean[][] flags = new boolean[3][];
		// With no chart editor this slot is a zero-length array rather than null, so collectUsage
		// can still read it.
		flags[0] = new boolean[chartEditor != null ? chartEditor.getCount() : 0];		
		flags[1] = new boolean[sheetView.getFlags()];
		collectUsage(indexs, flags);

		sheetView.fillFlags(indexs, flags);
		if (chartEditor != null)
			chartEditor.applyFlags(flags[0]);
		removeStaleItems();
	}

	@Override
	public void update() {
		if (!document.isEmpty()) {
			deleteLogSheet();
			applyLayout();
		}
		collectUsage(null, null);
	}

	/** 释放文档中已不再引用的缓存表 */
	@Override
	public void removeStaleItems() {
		// A null id list means the document references no tables, so every cached table is
		// disposed and the map is released entirely.
		int[] list=ReferenceScanner.collectIds(document);
		if(list==null) {
			if(cellMap!=null){
				Object[] values=cellMap.values();
				for(int i=0,j=values.length;i<j;i++){
					SheetModel2 cell = (SheetModel2) values[i];
					if(cell!=null)
					cell.dispose();
				}
				cellMap.clear();
				cellMap=null;
			}
			return;
		}
		
		Vector vec = getShapeList();
		// The per-table scan is skipped when the id count equals the cached list size. Equal
		// counts are taken to mean nothing is stale, so a swap of one id for another at the same
		// count is not detected here.
		if (vec != null && list.length!=vec.size()) {
			// The scan walks backwards so that removing entries from the map during the loop does
			// not disturb the indices still to be visited.
			for(int i=vec.size()-1;i>=0;i--)
			{
				boolean changed = true;
				int id = ((SheetModel2)vec.get(i)).getIndex();
				for(int j=list.length-1;j>=0;j--)
				{
					if(list[j]==id)
					{
						changed = false;
						break;
					}
				}
				if (changed){
					SheetModel2 cell = getSheetById(id);
					if(cell!=null)
					cell.dispose();
					
					cellMap.remove(id);
				}
			}
		}
	}

	/**
	 * 将 itemStates 写回文档属性，并移除所属表已不存在的项
	 */
	private void applyLayout() {
		if (itemStates == null)	return;
		int count=0;		/* 失效的区域计数*/
		int size = itemStates.length;
		int[] values=new int[size];
		for (int i = 0; i < size; i++) {
			// Codes of 101 and above are already stored in the document and are overwritten in
			// place. Lower codes get a new slot from addValues, and that slot is written back as
			// the item's code.
			int id = itemStates[i].getCode();
			int docid = itemStates[i].getSlot();
			SheetModel2 cell = getSheetById(docid);
			// A state whose owning table no longer exists has its range removed from the
			// attributes and leaves a zero in values, so it is filtered out below.
			if (cell == null) {
				docAttributes.removeRange(id);
				count++;
			} else if(id>=101){
				values[i]= id;
				setValues(0, id, itemStates[i].getValues());
			}else{
				values[i] = addValues(0, itemStates[i].getValues());
				itemStates[i].setCode(values[i]);
			}
		}
		
		if(count>0){
			// The compacted array keeps only positive ids. For example, with 4 states, one dead
			// and ids 120, 0, 130, 105, the result is 120, 130, 105, of length 4 - 1 = 3.
			int[] ids = new int[size - count];
			int pos = 0;
			for (int i = 0; i < size; i++) {
				if(values[i]>0)
					ids[pos++]=values[i];
			}
			values = ids;
		}
		
		setCellAt(0, 11, 1, values);
	}

	/**
	 * 文档关闭时的处理。
	 */
	@Override
	public void shutdown() {
		
		try {
			// Throwable is swallowed so that a render thread which is missing or already stopped
			// cannot abort the shutdown.
			renderThread.stop();
		}catch(Throwable t) { }
		
		// The workbook is marked unmodified before teardown, so the shutdown steps do not leave
		// the document in a modified state.
		getDocument().getSettings().setModified(false);
		// Pending tasks are drained one at a time under each task's own lock. A shape update
		// thread is stopped directly; any other task is waited on until it removes itself from the
		// list. The identity check skips a task that was removed before the lock was taken.
		while (pendingTasks.size() > 0)
			try {
				Object lock = pendingTasks.get(0);
				synchronized (lock) {
					if (lock == pendingTasks.get(0))
						if (lock instanceof ShapeUpdateThread) {
							endTask((ShapeUpdateThread)lock);
							((ShapeUpdateThread)lock).stop();
						} else
							lock.wait();
				}
			} catch (Exception e) { }
		
		SheetOps.setAttached(this, false);
		
		// View-related cleanup runs only when the document is ready. The pool release below runs
		// in every case.
		if (isReady()) {
			InsertQueue manager = SheetFormulaUtil.getDefaultUndoManager(getAppContext());
			if(manager!=null)
				manager.removeEntry(getName());
			
			// Items are refreshed before the calculation engine is released and the items are
			// disposed, so dependants see their final state while the engine still exists.
			refreshItems(items, true);
			refreshItems(dependentItems, true);
			CalcFactory.releaseCalc(this, getAppContext());
			disposeItems(items);
			disposeItems(dependentItems);
			
			FindReplacePanel.removeLocationHistory(this);
			SheetOps.refreshAllViews(getAppContext());
			
			RecalcController.discardEdits(this);
			
			BorderEditor.refreshChartEditorsWithFlag(
					getAppContext(), false);
			
			ClipItemFactory.detachDocument(this, getAppContext(), true);
			
			MediaInserter.stopSheetPlayback(this); 
		}
		CellPool.release();	
	}

	private void disposeItems(Vector v) {
		if (v != null) {
			// Items are released from last to first.
			for (int i = v.size() - 1; i >= 0; i--) {
				SheetModel2 obj = (SheetModel2) v.get(i);
				obj.release();
			}
		}
	}

	private void cleanupTable() {
		document.clearPendingFlags();
		// The document is used here before its null check, so this method assumes a non-null
		// document.
		getAppContext().getRegistry().register(document, document);
		if (document == null)
			return;
		if (items != null && items.size() > 0) {
			SheetModel2[] list = new SheetModel2[items.size()];
			items.toArray(list);
			doRemoveSheets(list);
			disposeSheets(list);
		}

		// These document data entries are removed together with the sheets. Entry 600007 is
		// removed only when a chart editor is present.
		DoorData ro = document.findObject(600009);
		if (ro != null)
			document.releaseObject(ro);
		ro = document.findObject(600010);
		if (ro != null)
			document.releaseObject(ro);
		ro = document.findObject(265537);
		if (ro != null)
			document.releaseObject(ro);
				
		if (chartEditor != null) {
			ro = document.findObject(600007);
			if (ro != null)
				document.releaseObject(ro);
		}
		// If tables or dependants remain, only the layout states are trimmed. Otherwise the whole
		// document is detached from its owner and disposed.
		if ((cellMap != null && cellMap.size() > 0)
				|| (dependentItems != null && dependentItems.size() > 0)) {
			if (dependentItems != null && dependentItems.size() > 0) {
				// This loop assumes itemStates is not null whenever dependent items exist.
				for (int i = itemStates.length - 1; i >= 0; i--) {
					int marks = itemStates[i].getMarks();
					if (SheetUtils.getRowLimitType(marks) == 0)
						removeItemAt(marks);
				}
			} else {
				SheetUtils.disposeAll(itemStates);
				itemStates = null;
			}
		} else {
			document.clearOwner(null);
			dispose();
		}
	}

	@Override
	public void dispose() {
		disposeChildren();

		super.dispose();
		// Readiness is captured here, before fields are cleared, because it decides below whether
		// the validation state is reset.
		boolean flag = isReady();
		if (items != null) {
			SheetUtils.disposeAll(items);
			items.removeAllElements();
			items = null;
		}
		if (cellMap != null) {
			SheetUtils.disposeAll(cellMap);
			cellMap.clear();
			cellMap = null;
		}
		if (dependentItems != null) {
			SheetUtils.disposeAll(dependentItems);
			dependentItems.removeAllElements();
			dependentItems = null;
		}

		activeCell = null;
		SheetUtils.disposeAll(itemStates);
		itemStates = null;
		baseStyle = null;
		loaded = false;
		cachedBounds = null;
		cellStyle = null;

		// 有些数据需要释放
		if (docAttributes != null) {
			docAttributes.dispose();
			docAttributes = null;
		}
		if (sheetView != null) {
			((AttributeStore)sheetView).dispose();
			sheetView = null;
		}
		if (alternateFormatter != null) {
			((AttributeStore)alternateFormatter).dispose();
			alternateFormatter = null;
		}
		if (chartEditor != null) {
			chartEditor.release();
		}

		if (flag)
			DataValidation.clearState();
		printer = null;
		calc = null;


		// Shared color and number-format caches are cleared only when no other open spreadsheet
		// document has an owner view other than this one.
		boolean lastSheet = true;
		AppContext2 ec = getAppContext();

		// The context is read before document is nulled, because getAppContext may depend on the
		// document.
		document = null;
		if (ec == null)
			return;

		// 只有没有其他表格文档时才清除共享缓存
		if (ec.getSession() != null) {
			Vector l = ec.getSession().getSheetEntries();
			for (int i = (l == null) ? -1 : l.size() - 1; i >= 0; i--) {
				Document2 d = (Document2) l.get(i);
				SpreadsheetView o = d != null ? d
						.getView() : null;
				if (o != null && o != this) {
					lastSheet = false;
					break;
				}
			}
		}
		if(lastSheet){
			ColorUtil.reset();
			NumberFormatter.reset();
		}
		SheetOps.refreshAllViews(ec);
		ToolSelector.release();
		callback = null;
		cachedResult = null;
		SheetUtil.clearSharedCache();

		if (properties != null) {
			properties.clear();
			properties = null;
		}
	}

	/**
	 * 获得模型助手。
	 */
	@Override
	public SheetModel getEditHelper(PrintController controller) {
		// A controller always produces a fresh helper bound to it. Without a controller, a single
		// helper is created lazily and then reused.
		if (controller != null) {
			sheetHelper = (SheetModel) ReflectUtil.newInstanceWithArgs(
					"g.a4.s.a.a", controller, this);
		} else if (sheetHelper == null) {
			sheetHelper = (SheetModel) ReflectUtil
					.newInstance2("g.a4.s.a.a");
		}
		return sheetHelper;
	}

	@Override
	public int[] getSelectedIndexes2(Vector objs, SpreadsheetView potencial,
			int id) {
		return SheetOps.copyShapesFrom(this, objs, potencial,id);
	}

	@Override
	public boolean isLocked2() {
		Object lockState = getAttr(600010, 1, 1);
		// The sheet counts as locked only when attribute 600010 holds Boolean true and the global
		// read-only switch is off.
		if ((lockState instanceof Boolean) && (Boolean) lockState && !SheetFormulaUtil.readOnly)
			return true;
		return false;
	}

	@Override
	public void paintItem(SheetModel2 cell, int CellNumber,
			int row, int div, int column, CellStyle2 imageFormat, CompoundEdit e) {
		 RangeStyler.applyStyle(this, cell, CellNumber, row, div, column,
		 imageFormat, e);
	}

	/** 复制或删除前的检查，不通过时返回提示代码或 false */
	private Object validateOperation(SheetModel2[] list, SheetModel2[] objs, boolean dispatchAction) {
		// When objs is given, the copy checks apply: protection, then capacity. Otherwise the list
		// is checked for removal. The return value is a message code, false, or null when the
		// operation may proceed.
		if (objs != null) {
			if (isProtected()) {
				MessageBox.show("w11414");
				return "w11414";
			} else if (!fitsCapacity(objs.length)) {
				MessageBox.show("w10714");
				return "w10714";
			}
		} else if (list != null) {
			if (isProtected()) {
				MessageBox.show("w11414");
				return "w11414";
			} else {
				for (int i = 0; i < list.length; i++) {
					if (isSpecialItem(list[i])) {
						MessageBox.show("w10640");
						return "w10640";
					}
				}
				// When the caller dispatches the action itself, it performs the last-visible-sheet
				// and removability checks, so they are skipped here.
				if (!dispatchAction) {
					if (!hasUnlistedItems(list)) {
						MessageBox.show("w10082");
						// Here false is returned instead of the message code, so the caller cannot
						// tell these two failures apart by the return value.
						return false;
					} else if (!canRemoveSheets(list)) {
						return false;
					}
				}
			}
		}
		return null;
	}

	/** 判定是否为日志表 */
	private boolean isSpecialItem(SheetModel2 e) {
		return e != null && "\u65e5\u5fd7".equals(e.getName());
	}

	/** 判定除给定的表之外是否还有未隐藏的表 */
	private boolean hasUnlistedItems(SheetModel2[] cells) {
		Vector sheets = getSheets();
		// Listing every sheet leaves nothing else, so the answer is false without scanning.
		if (cells.length == sheets.size())
			return false;
		int size = sheets.size();
		while (--size >= 0) {
			SheetModel2 sheet = (SheetModel2) sheets.get(size);
			boolean unlisted = true;
			int length = cells.length;
			while (--length >= 0) {
				if (sheet == cells[length]) {
					unlisted = false;
					break;
				}
			}
			// Only sheets outside the given list that are not hidden count.
			if (unlisted && !sheet.isHidden())
				return true;
		}
		return false;
	}

	@Override
	public boolean canAddItems() {
		return fitsCapacity(getSortedNames().size());
	}

	private boolean fitsCapacity(int sheetCount) {
		// The combined sheet count may not exceed 65536. For example, with 65530 existing sheets,
		// adding 6 is allowed and adding 7 is not.
		return getSheets().size() + sheetCount <= 65536;
	}

	@Override
	public int[] searchItems(Vector list, SpreadsheetView src, String namestr, int shift, boolean dispatchAction) {
		return SheetOps.copyToNamed(this, list, src, namestr, shift, dispatchAction);
	}

	@Override
	public void reloadView() {
		SheetOps.refreshMode(this);
	}

	@Override
	public void setViewState(int mode, boolean state) {
		SheetOps.setMode(this, mode, state);
	}

	@Override
	public void moveItem(SheetModel2 dest, SpreadsheetView src,
			SheetModel2 obj, boolean move) {
		SheetOps.moveItem(this, dest, src, obj, move);
	}

	@Override
	public SheetClipboard getNamedObject(int type, String name) {
		return PrintNames.findNameFor(this, type, name);
	}

	@Override
	public CellAddress getFormatRule(SheetModel2 key) {
		return PrintNames.getPrintAreaRange(this, key);
	}

	@Override
	public String getFormatText(SheetModel2 key) {
		return PrintNames.getPrintAreaRef(this, key);
	}

	@Override
	public String getDisplayText(SheetModel2 key) {
		return PrintNames.getRepeatColumnsRef(this, key);
	}

	@Override
	public CellAddress getValidationRule(SheetModel2 key) {
		return PrintNames.getRepeatColumnsRange(this, key);
	}

	@Override
	public String getValidationText(SheetModel2 key) {
		return PrintNames.getRepeatRowsRef(this, key);
	}

	@Override
	public CellAddress getConditionRule(SheetModel2 key) {
		return PrintNames.getRepeatRowsRange(this, key);
	}

	@Override
	public void setCellText(SheetModel2 key, String namestr, boolean type) {
		PrintNames.setPrintArea(this, key, namestr, type);
	}

	@Override
	public void setCellOptions(SheetModel2 key, String[] namestr) {
		PrintNames.setPrintTitles(this, key, namestr);
	}

	@Override
	public String[] getOptionNames() {
		return PrintNames.listUsableNames(this);
	}

	@Override
	public CellAddress getNamedRule(String namestr) {
		return PrintNames.parseRange(this, namestr);
	}

	@Override
	public void setCellValue(SheetModel2 cell, int cx, int cy, Object value) {
		// The control attachment (slot 22) is detached from the old value before the new value is
		// stored, and created on demand for a new control, so a cell never keeps a stale control
		// registration.
		Object origin = cell.getCellValue(cx, cy);
		if (origin instanceof ControlEditor) {
			SheetExtension att = (SheetExtension) cell.getOperations(22);
			if (att != null)
				att.detach(cell, (ControlEditor) origin);
		}

		if (value instanceof ControlEditor) {
			SheetExtension att = (SheetExtension) cell.getOperations(22);
			if (att == null)
				att = new PictureExtension(cell);
			att.attach(cell, cx, cy,
					(ControlEditor) value);
		}
		cell.setCellValue(cx, cy, value);
		// Only the single cell that changed is passed on for recalculation.
		RecalcController.applyRect(this, cell, cx, cy, cx, cy);
	}

	@Override
	public void applyDocumentState(AppContext2 context, boolean b){
		EditFeatureCache.ignoreState(context, b);
	}

	@Override
	public SheetStorage createStorage(AppContext2 context, Object data, FormulaToken[] r) {
		return EditFeatureCache.newRefCell(context, data, r);
	}

	@Override
	public int countItems(AppContext2 context, String source, int flag, int x,int y,int w,int h){
		return RegionCounter.countItems(context, source,flag,x,y,w,h);
	}

	@Override
	public void refreshDocument(AppContext2 context) {
		ClipItemFactory.refresh(context);
	}

	@Override
	public ClipItem createClipItem(AppContext2 context, String source, int x,int y,int w,int h, int align){
		return ClipItemFactory.createClipItem(context, source,x,y,w,h,align);
	}

	@Override
	public SheetDocument createDocument(AppContext2 context, String source, int x,int y,int w, int h,int align){
		return ClipItemFactory.createSheetDocument(context, source,x,y,w,h,align);
	}

	@Override
	public void releaseDocument(AppContext2 context){
		ClipItemFactory.releaseDocument(context);		
	}

	@Override
	public boolean checkCellFlag(SheetModel2 cell, int type, int flag) {
		return PictureInserter.canEditCell(cell,type,flag);
	}

	@Override
	public void setCellStyle(ObjectMediatorHub sender, String source, SheetModel2 cell, int cx0, int cy0, boolean fromSource, boolean incomplete, CompoundEdit edit) {
		PictureInserter.placePicture(sender,source,cell,cx0,cy0,fromSource,incomplete,edit);
	}

	@Override
	public void setReadOnlyState(ObjectMediatorHub sender, boolean state){
		// Setting the same state again is a no-op, so number formats are re-applied only on an
		// actual change.
		if(fullRecalc==state)
			return;
		fullRecalc = state;
		PictureInserter.applyNumberFormats(sender);
	}

	@Override
	public void attachData(ObjectMediatorHub sender, Document2 data) {
		PictureInserter.writeSheetImage(sender,data);
	}

	@Override
	public ActionList createSelection(SheetModel2 sender, SheetModel2 cell, int type, int mode, ISolidObject[] ref) {
		return PictureInserter.pastePictures(this,sender,cell,type,mode,ref);
	}

	@Override
	public void setStatusText(String namestr) {
		PictureInserter.pasteFromClipboard(this, namestr);
	}

	@Override
	public SheetComponent createComponent(Document2 doc, ClipItem clip, float readOnly) {
		return CellRegionHelper.createRenderItem(doc,clip,readOnly);
	}

	@Override
	public void applyStyles(StyleToken[] token1, StyleTable table, Handler2 cmd) {
		CellRegionHelper.applyStyles(token1,table,cmd);
	}

	@Override
	public ActionList createLayoutPart(SheetModel2 sender, int id1, int id2, int mx, int my, boolean inline, boolean base, boolean sizing){
		return RangeShifter.createShiftCommand(this,sender,id1,id2,mx,my,inline,base,sizing);
	}

	@Override
	public Vector getRangeList(String namestr, boolean flag) {
		return RangeHelper.listReferences(this, namestr, flag);
	}

	@Override
	public String resolveText(String namestr) {
		return RangeHelper.normalizeReference(this,namestr);
	}

	@Override
	public void applyAction(AppContext2 context, String action, int cx, int cy,
			int mx, int my, int z) {
		RangeHelper.selectRange(context, action, cx, cy, mx, my, z);
	}

	@Override
	public boolean showDialog(String namestr, Frame frame) {
		return new RangeHelper(this).applyInput(namestr, frame);
	}

	@Override
	public SheetFlags getSheetFlags() {
		return sheetView;
	}

	@Override
	public SheetView getSheetView() {
		return getDocument() != null && getAppContext() != null
				? (SheetView) getAppContext().getSheetView() : null;
	}

	@Override
	public void notifyCellChange(SpreadsheetView dataSource,
			SheetModel2 cell, int cx0, int cy0, int cx1, int cy1) {
		RecalcController.applyRect(dataSource, cell,
				cx0,cy0,cx1,cy1);
	}

	@Override
	public void addListener(SpreadsheetView dataSource) {
		RecalcController.applyAllSheetCells(dataSource);
	}

	@Override
	public void removeListener(SpreadsheetView dataSource) {
		RecalcController.applyAdjustCells(dataSource);
	}

	@Override
	public void clearDocumentCache(AppContext2 context) {
		RecalcController.applyOpenNatural(this);
	}

	@Override
	public Vector getListeners(SpreadsheetView list, boolean flag) {
		return isReady() ? RecalcController.collectReachable(list, flag) : null;
	}

	@Override
	public void releaseItems(Vector list) {
		RecalcController.applyVectorChange(list);
	}

	@Override
	public void setItemValue(AppContext2 context, Object key, String source, int cx,int cy, int sx,
			Object value) {
		RecalcController.applyValue(context,key,source, cx,cy,sx,value);
		
	}

	@Override
	public void unregisterListener(SpreadsheetView list) {
		RecalcController.applyNaturalOrder(list);
		
	}

	@Override
	public void pushUndoStep(SpreadsheetView list, int v) {
		CellOverlaySet.showWarning(list, v);
	}

	@Override
	public void flushChanges() {
		CellOverlaySet.reset();
	}

	@Override
	public void endBatch() {
		CellOverlaySet.resetWarning();
	}

	@Override
	public void setBatchMode(boolean batchMode) {
		this.batchMode = batchMode;
	}

	@Override
	public boolean isBatchMode() {
		return batchMode;
	}

	@Override
	public boolean isFormulaPending() {
		return pendingFlag;
	}

	@Override
	public void setFormulaPending(boolean pending) {
		this.pendingFlag = pending;
	}

	public void setReadOnly(boolean v) {
		this.fullRecalc = v;
	}

	@Override
	public Object getCellValue(SheetModel2 key, CellRange source, int type) {
		return getCellValueFor(key, source, null, type, true);
	}

	@Override
	public Object getCellValueChecked(SheetModel2 key, CellRange source, int type, boolean flag) {
		return getCellValueFor(key, source, null, type, flag);
	}

	@Override
	public Object getCellValueWithData(SheetModel2 key, CellRange source, Object value, int type) {
		// A null source becomes a null range array rather than an array holding null.
		return getValues(new SheetModel2[]{key}, source!=null?new CellRange[]{ source}:null,
				value, type, true);
	}

	@Override
	public Object getCellValueFor(SheetModel2 key, CellRange source, Object value, int type, boolean autoPreserve) {
		return getValues(new SheetModel2[]{key}, source!=null?new CellRange[]{ source}:null,
				value, type, autoPreserve);
	}

	@Override
	public Object getCellValues(SheetModel2[] key, CellRange[] source, int type) {
		return getValues(key, source, null, type, true);
	}

	@Override
	public Object getCellValuesChecked(SheetModel2[] key,
			CellRange[] source, int type, boolean flag) {
		return getValues(key, source, null, type, flag);
	}

	@Override
	public Object getValuesWithData(SheetModel2[] key, CellRange[] source, Object value, int type) {
		return checkAction(key,source,null,null,value,type,true);
	}

	@Override
	public Object getValues(SheetModel2[] key,
			CellRange[] source, Object value, int type, boolean autoPreserve) {
		return checkAction(key,source,null,null,value,type,autoPreserve);
	}

	/**
	 * 检查事件能否执行. 不能执行时返回错误信息, 否则返回 null.
	 * 
	 * @param activeCells
	 *            选中的表格模型.
	 * @param activeRanges
	 *            选中的单元格区域.
	 * @param operateCells
	 *            操作的表格模型.
	 * @param ranges
	 *            操作的单元格区域.
	 * @param value
	 *            数据.
	 * @param action
	 *            事件ID.
	 * @param doNotit
	 *            是否弹出提示信息框.
	 */
	@Override
	public Object checkAction(SheetModel2[] activeCells, CellRange[] activeRanges, SheetModel2[] operateCells,
			CellRange[] ranges, Object value, int action, boolean doNotit) {

		switch (action) {
		case 2:
		case 4:
		case 6:
		case 8:
			// Codes 2, 4, 6 and 8 reject an invalid selection with Boolean false. Otherwise they
			// fall through on purpose into the capacity check shared with 101 and 102.
			if (this.isInvalidSelection(activeRanges))
				return Boolean.valueOf(false);
		case 101:
		case 102:
			// The capacity check returns the message key "w10004" itself, so callers that pass
			// doNotit as false still get a non-null result and can show the message later.
			if (this.fitsCapacityFor(activeCells, activeRanges, action) == false) {
				if (doNotit == true)
					MessageBox.show("w10004");
				return "w10004";
			}

			break;
		case 70:
			// A protected sheet blocks code 70. The caller gets the key "w11414" whether or not
			// the box is shown.
			if (this.isProtected() == true) {
				if (doNotit == true)
					MessageBox.show("w11414");
				return "w11414"; // 不支持此操作.
			}

			break;
		case 80:
			// A value that is not a Boolean counts as true. This includes a null value.
			Object errorCode = this.validateOperation(activeCells, operateCells,
					value instanceof Boolean ? ((Boolean) value).booleanValue()
							: true);
			if (errorCode != null)
				return errorCode;
			break;
		default:
			break;
		}

		// With no registered entries, only the built-in checks above apply, and the per-sheet
		// validateAction loop below is skipped as well.
		if (this.sortedEntries == null)
			return null;

		ActionTarget perameters = new ActionTarget();
		perameters.setActiveCells(activeCells);
		perameters.setActiveRanges(activeRanges);
		perameters.setOperateCells(operateCells);
		perameters.setOperateRanges(ranges);
		perameters.setActionId(action);
		perameters.setValue(value);

		int size = this.sortedEntries.size();
		// Entries are asked in list order and the first non-null error wins. Later entries and the
		// sheets are then not consulted.
		for (int i = 0; i < size; i++) {
			Object errorCode = ((CellOperations) this.sortedEntries.get(i))
					.fetchValue(perameters, doNotit);
			if (errorCode != null) {
				perameters.release();
				return errorCode;
			}
		}

		if (activeCells != null) {
			for (int i = 0; i < activeCells.length; i++) {
				Object errorCode = activeCells[i].getEventValue(perameters, doNotit);
				if (errorCode != null) {
					perameters.release();
					return errorCode;
				}
			}
		}

		// Codes 27, 41 and 45 reach the array memory check only while the active sheet has an edit
		// index of 0 or more. Code 28 always reaches it.
		switch (action) {
		case 27:
		case 41:
		case 45:
			if (this.activeCell.getEditIndex() < 0) {
				break;
			}
		case 28:
			Object errorCode = SheetUtils.checkMemoryForRangeArray(
					activeCells.length, activeRanges, doNotit);
			if (errorCode != null)
				return errorCode;
			break;
		}

		perameters.release();
		return null;
	}

	private void notifyOtherHosts() {
		Vector v = this.getAppContext().getDocumentGroup().getDocuments();
		if (v == null || v.size() <= 0)
			return;
		int i = v.size();
		// The loop walks the documents from last to first and skips this view. Every other open
		// spreadsheet view gets action 5, with this view as the data.
		while (i-- > 0) {
			Document2 book = (Document2) v.get(i);
			SpreadsheetView ct = book.getActiveSheet();
			if (ct != null && ct != this)
				ct.notifyAction(null, 5, this, null);
		}
	}

	/**
	 * 触发此事件. 若有处理对象, 执行处理事件.
	 * 
	 * @param cells
	 *            SheetModel 对象.
	 * @param actionID
	 *            事件ID.
	 * @param edit
	 *            可撤消事件对象.
	 */

	private void fireEvent(SheetModel2[] cells, int actionID, CompoundEdit edit) {
		notifyAction(cells, actionID, null, edit);
	}

	/**
	 * 触发此事件. 若有处理对象, 执行处理事件.
	 * 
	 * @param cells
	 *            SheetModel 对象.
	 * @param actionID
	 *            事件ID.
	 * @param data
	 *            数据.
	 * @param edit
	 *            可撤消事件对象.
	 */
	@Override
	public void notifyAction(SheetModel2[] cells, int actionID, Object data, CompoundEdit edit) {
		// With no entries, no listener can be registered, so the notification is dropped.
		if (this.sortedEntries == null)
			return;
		ActionInfo actionInfo = new ActionInfo();
		actionInfo.setCells(cells);
		actionInfo.setType(actionID);
		actionInfo.setData(data);

		int size = this.sortedEntries.size();

		for (int i = 0; i < size; i++) {
			Object obj = this.sortedEntries.get(i);
			// Only entries that implement SheetActionListener are told. Other entries in the same
			// list are passed over.
			if (obj instanceof SheetActionListener)
				((SheetActionListener) obj).onSheetAction(actionInfo, edit);
		}
	}

	/**
	 * 执行事件.
	 * 
	 * @param activeCell
	 *            活动单元格.
	 * @param actionID
	 *            事件ID.
	 * @param edit
	 *            可撤消事件对象.
	 */
	@Override
	public void fireAction(SheetModel2 activeCell, int actionID, CompoundEdit edit) {
		fireActionOnCells(new SheetModel2[] { activeCell }, null, actionID, edit);
	}

	/**
	 * 执行事件.
	 * 
	 * @param activeCell
	 *            活动单元格.
	 * @param activeRanges
	 *            选中的单元格区域.
	 * @param actionID
	 *            事件ID.
	 * @param edit
	 *            可撤消事件对象.
	 */
	@Override
	public void fireActionInRange(SheetModel2 activeCell, CellRange activeRanges, int actionID, CompoundEdit edit) {
		fireActionInRanges(activeCell, activeRanges != null ? new CellRange[] { activeRanges }
				: null, actionID, edit);
	}

	/**
	 * 执行事件.
	 * 
	 * @param activeCell
	 *            活动单元格, 表示选中单元格.
	 * @param activeRanges
	 *            CellRange 对象.
	 * @param actionID
	 *            事件ID.
	 * @param edit
	 *            可撤消事件对象.
	 */
	@Override
	public void fireActionInRanges(SheetModel2 activeCell, CellRange[] activeRanges,
			int actionID, CompoundEdit edit) {
		fireActionOnCells(new SheetModel2[] { activeCell }, activeRanges, actionID, edit);
	}

	/**
	 * 执行事件.
	 * 
	 * @param activeCells
	 *            SheetModel数组, 表示选中单元格.
	 * @param ranges
	 *            选中的单元格区域.
	 * @param actionID
	 *            事件ID.
	 * @param edit
	 *            可撤消事件对象.
	 */
	@Override
	public void fireActionOnCells(SheetModel2[] activeCells, CellRange[] ranges,
			int actionID, CompoundEdit edit) {
		fireValueActionOnCells(activeCells, ranges, null, actionID, false, edit);
	}

	/**
	 * 执行事件.
	 * 
	 * @param activeCells
	 *            SheetModel数组, 表示选中单元格.
	 * @param ranges
	 *            选中的单元格区域.
	 * @param actionID
	 *            事件ID.
	 * @param doNotit
	 *            是否弹出提示信息框.
	 * @param edit
	 *            可撤消事件对象.
	 */
	@Override
	public void fireActionOnCellsPrompt(SheetModel2[] activeCells, CellRange[] ranges, int actionID,
			boolean doNotit, CompoundEdit edit) {
		fireValueActionOnCells(activeCells, ranges, null, actionID, doNotit, edit);
	}

	/**
	 * 执行事件.
	 * 
	 * @param activeCell
	 *            活动单元格.
	 * @param activeRanges
	 *            选中的单元格区域.
	 * @param value
	 *            数据.
	 * @param actionID
	 *            事件ID.
	 * @param doNotit
	 *            是否弹出提示信息框.
	 * @param edit
	 *            可撤消事件对象.
	 */
	@Override
	public void fireValueAction(SheetModel2 activeCell, CellRange[] activeRanges,
			Object value, int actionID, boolean doNotit, CompoundEdit edit) {
		fireFullAction(new SheetModel2[] { activeCell }, activeRanges, null, null, value,
				actionID, doNotit, edit);
	}

	/**
	 * 执行事件.
	 * 
	 * @param activeCells
	 *            SheetModel 对象组.
	 * @param ranges
	 *            选中的单元格区域.
	 * @param value
	 *            数据.
	 * @param actionID
	 *            事件ID.
	 * @param doNotit
	 *            是否弹出提示信息框.
	 * @param edit
	 *            可撤消事件对象.
	 */
	@Override
	public void fireValueActionOnCells(SheetModel2[] activeCells, CellRange[] ranges, Object value,
			int actionID, boolean doNotit, CompoundEdit edit) {
		fireFullAction(activeCells, ranges, null, null, value, actionID, doNotit, edit);
	}

	/**
	 * 执行事件.
	 * 
	 * @param activeCells
	 *            SheetModel 对象组.
	 * @param ranges
	 *            选中的单元格区域.
	 * @param op_cells
	 *            操作的SheetModel 对象组, 即操作单元格.
	 * @param op_ranges
	 *            操作的单元格区域, 即操作单元格区域.
	 * @param actionID
	 *            事件ID.
	 * @param doNotit
	 *            是否弹出提示信息框.
	 * @param edit
	 *            可撤消事件对象.
	 */
	@Override
	public void fireOperateAction(SheetModel2[] activeCells, CellRange[] ranges, SheetModel2[] op_cells,
			CellRange[] op_ranges, int actionID, boolean doNotit,
			CompoundEdit edit) {
		fireFullAction(activeCells, ranges, op_cells, op_ranges, null, actionID, doNotit, edit);
	}

	/**
	 * 执行事件.
	 * 
	 * @param activeCells
	 *            SheetModel 对象组.
	 * @param ranges
	 *            选中的单元格区域.
	 * @param op_cells
	 *            操作的SheetModel 对象组, 即操作单元格.
	 * @param op_ranges
	 *            操作的单元格区域, 即操作单元格区域.
	 * @param value
	 *            数据.
	 * @param actionID
	 *            事件ID.
	 * @param doNotit
	 *            是否弹出提示信息框.
	 * @param edit
	 *            可撤消事件对象.
	 */
	@Override
	public void fireFullAction(SheetModel2[] activeCells, CellRange[] ranges, SheetModel2[] op_cells,
			CellRange[] op_ranges, Object value, int actionID, boolean doNotit,
			CompoundEdit edit) {
		ActionTarget actiontrigger = new ActionTarget();
		actiontrigger.setActiveCells(activeCells);
		actiontrigger.setActiveRanges(ranges);
		actiontrigger.setOperateCells(op_cells);
		actiontrigger.setOperateRanges(op_ranges);
		actiontrigger.setValue(value);
		actiontrigger.setActionId(actionID);
		actiontrigger.setPrompt(doNotit);
		dispatchRequest(activeCells, actiontrigger, edit);
	}

	/**
	 * 发生对应的事件.
	 * 
	 * @param cells
	 *            SheetModel 对象组.
	 * @param target
	 *            事件信息.
	 * @param edit
	 *            可撤消事件对象.
	 */
	private void dispatchRequest(SheetModel2[] cells, ActionTarget target,
			CompoundEdit edit) {
		// Order matters here. Registered entries apply first, then each passed sheet, and the
		// recalculation dispatch runs last so it sees both results.
		if (this.sortedEntries != null) {
			int c = this.sortedEntries.size();
			for (int i = 0; i < c; i++) {
				((CellOperations) this.sortedEntries.get(i)).applyStyle(target, edit);
			}
		}

		// cells must not be null. Every fire method wraps a single sheet into a one-element array
		// before arriving here.
		for (int i = 0; i < cells.length; i++) {
			cells[i].fireEvent(target, edit);
		}

		RecalcController.dispatchEvent(target);
	}

	/**
	 * 填充单元格.
	 * 
	 * @param cell
	 *            SheetModel 对象.
	 * @param activeRanges
	 *            选中的单元格区域.
	 * @param type
	 *            类型.
	 * @param finalCellId
	 *            数据.
	 */
	@Override
	public void fillRanges(SheetModel2 cell, CellRange[] activeRanges, int type,
			int minorOrder, int fillMode, Object finalCellId) {
		if (this.sortedEntries != null) {
			int c = this.sortedEntries.size();
			for (int i = 0; i < c; i++) {
				((CellOperations) this.sortedEntries.get(i)).fillRange(cell, activeRanges, type,
						minorOrder, fillMode, finalCellId);
			}
		}
		// Entries fill first and the sheet fills its own cells afterwards, with the same
		// arguments.
		cell.fillCells(cell, activeRanges, type, minorOrder, fillMode, finalCellId);
	}

	/**
	 * 返回单元格样式.
	 * 
	 * @param cell
	 *            SheetModel 对象.
	 * @param col
	 *            单元格的列索引.
	 * @param row
	 *            单元格的行索引.
	 * @param style
	 *            CellStyle 对象.
	 * @param priority
	 *            优先级.
	 */
	@Override
	public CellStyle2 getCellStyle(SheetModel2 cell, int col, int row, CellStyle2 style,
			int priority) {
		if (this.sortedEntries != null) {
			int c = this.sortedEntries.size();
			for (int i = 0; i < c; i++) {
				CellOperations operation = (CellOperations) this.sortedEntries
						.get(i);
				// Entries are walked in ascending layout mode. The scan stops at the first mode
				// above priority, and the first exact match decides the style. If none matches,
				// the sheet's own style is used.
				int order = operation.getLayoutMode();
				if (order > priority)
					break;
				if (order == priority)
					return operation.resolveBounds(cell, col, row, style);
			}
		}
		return cell.getOwnCellStyle(col, row, style, priority);
	}

	/**
	 * 返回数据区域.
	 * 
	 * @param cell
	 *            SheetModel 对象.
	 * @param activeRanges
	 *            选中的单元格区域.
	 * @param index
	 * @return activeRanges
	 */
	@Override
	public CellRange[] getDataRange(SheetModel2 cell, CellRange activeRanges, int index) {
		return getDataRanges(cell, new CellRange[] { activeRanges }, null, index);
	}

	/**
	 * 返回数据区域.
	 * 
	 * @param cell
	 *            SheetModel 对象.
	 * @param activeRanges
	 *            选中的单元格区域.
	 * @param position
	 *            位置数据.
	 * @param index
	 * @return activeRanges
	 */
	@Override
	public CellRange[] getDataRanges(SheetModel2 cell, CellRange[] activeRanges, Object position,
			int index) {
		if (this.sortedEntries != null) {
			int c = this.sortedEntries.size();
			for (int i = 0; i < c; i++) {
				// The first entry that returns a non-null range array wins. The sheet's own
				// mapping is only the fallback.
				CellRange[] rs = ((CellOperations) this.sortedEntries.get(i)).mapCells(
						cell, activeRanges, position, index);
				if (rs != null)
					return rs;
			}
		}
		return cell.mapOwnRanges(cell, activeRanges, position, index);
	}

	/**
	 * 返回行数.
	 * 
	 * @param cell
	 *            SheetModel 对象.
	 * @param start
	 *            起始行.
	 * @param end
	 *            结束行.
	 * @return count
	 */
	@Override
	public int getMaxRow(SheetModel2 cell, int start, int end) {

		int count = cell.getRowExtent(start, end);

		// 1048575 is the row cap. Once the sheet alone reaches it, entries are not asked.
		if (count >= 1048575)
			return 1048575;

		if (this.sortedEntries != null) {
			// A negative start is treated as 0 and a negative end as 1048575, the whole sheet.
			// These are only applied for the entry queries; the sheet call above got the raw
			// values.
			if (start < 0)
				start = 0;
			if (end < 0)
				end = 1048575;
			int c = this.sortedEntries.size();
			for (int i = 0; i < c; i++) {
				int rc = ((CellOperations) this.sortedEntries.get(i)).countRows(cell, start,
						end);
				// The result is the largest count among the sheet and all entries, never a sum.
				if (rc > count)
					count = rc;
			}
		}
		return count;
	}

	/**
	 * 返回指定范围的列数.
	 * 
	 * @param cell
	 *            SheetModel 对象.
	 * @param start
	 *            起始位置.
	 * @param end
	 *            结束位置.
	 * @return count
	 */
	@Override
	public int getMaxColumn(SheetModel2 cell, int start, int end) {
		int count = cell.getColumnExtent(start, end);

		// 16383 is the column cap, handled the same way as the row cap in getMaxRow.
		if (count >= 16383)
			return 16383;

		if (this.sortedEntries != null) {
			int c = this.sortedEntries.size();
			if (start < 0)
				start = 0;
			if (end < 0)
				end = 16383;
			for (int i = 0; i < c; i++) {
				int rc = ((CellOperations) this.sortedEntries.get(i)).countColumns(cell,
						start, end);
				if (rc > count)
					count = rc;
			}
		}
		return count;
	}

	/**
	 * 标记使用标记.
	 * 
	 * @param cellFlags
	 * @param flags
	 */
	private void collectUsage(int[] cellFlags, boolean[][] flags) {
		// 标记当前工作表
		if (cellFlags != null && this.activeIndex >= 0
				&& this.activeIndex < cellFlags.length) {
			// The active sheet's slot is counted once here, but only when the index falls inside
			// cellFlags.
			cellFlags[this.activeIndex] += 1;
		}
		int c = this.items.size();
		for (int i = 0; i < c; i++) {
			((SheetModel2) this.items.get(i)).markUsage(cellFlags, flags);
		}
		// Sheets are marked from the item list, the dependent list and the numbered table in turn.
		// A sheet held in more than one of them is marked more than once.
		c = this.dependentItems != null ? this.dependentItems.size() : 0;
		for (int i = 0; i < c; i++) {
			((SheetModel2) this.dependentItems.get(i)).markUsage(cellFlags, flags);
		}
		if (this.cellMap != null) {
			Object[] cells = cellMap.values();
			c = cells.length;
			for (int i = 0; i < c; i++) {
				((SheetModel2) cells[i]).markUsage(cellFlags, flags);
			}
		}
		if (this.sortedEntries == null)
			return;
		c = this.sortedEntries.size();
		for (int i = 0; i < c; i++) {
			((CellOperations) this.sortedEntries.get(i)).markFlags(cellFlags, flags);
		}
	}

	/**
	 * 释放对象.
	 */

	private void disposeChildren() {
		if (this.sortedEntries == null)
			return;
		int i = this.sortedEntries.size();
		// The walk runs from the end, so an entry that removes itself from the list during dispose
		// does not make the loop skip its neighbour. Chart objects are unregistered from the
		// sheet; every other entry must be a CellOperations.
		while (--i >= 0) {
			if (this.sortedEntries.get(i) != null && this.sortedEntries.get(i) instanceof ChartObject)
				((ChartObject) sortedEntries.get(i)).unregisterFromSheet();
			else
				((CellOperations) this.sortedEntries.get(i)).dispose();
		}
	}

	/**
	 * 执行命令.
	 * 
	 * @param host
	 *            Object[0]:命令 Object[1]:参数
	 */
	@Override
	public void runCommand(Object host) {
		Object[] opt = (Object[]) host;

		int type = ((Integer) opt[0]).intValue();

		switch (type) {

		case 0:
		case 1:
			// Only the first active range decides whether the selection is whole rows.
			CellRange range = (CellRange) getActiveSheetRows().get(0);
			int rangeType = SheetUtils.getRangeType(range.getStartRow(), range
					.getStartColumn(), range.getEndRow(), range.getEndColumn());

			boolean infoRow = rangeType == 0;
			int option = ((Integer) opt[1]).intValue();

			if (type == 0) {
				if (option == 2) {
					infoRow = false;
					rangeType = 2;
				} else if (option == 4) {
					infoRow = false;
					rangeType = 1;
				}
				boolean isUp = (option == 2 || option == 6);
				// The two flags are packed as row bit then up bit and mapped to insert codes. For
				// example, whole rows and not up gives 2<<0... that is, (1<<1)|0 = 2, which maps
				// to 8. No rows and up gives 1, which maps to 2.
				int error = (infoRow ? 1 : 0) << 1 | (isUp ? 1 : 0);

				if (error == 0) {
					error = 4;
				} else if (error == 1) {
					error = 2;
				} else if (error == 2) {
					error = 8;
				} else if (error == 3) {
					error = 6;
				}

				// After the mapping, an explicit column option still forces the code. Option 2
				// gives rangeType 2 and isUp true, so the mapped code stands; option 4 gives
				// rangeType 1 and isUp false, so it stands too. Only other options that land on
				// these range types are overridden to 2 or 4.
				if (rangeType == 2) {
					if (!isUp)
						error = 2;
				} else if (rangeType == 1) {
					if (isUp)
						error = 4;
				}

				this.insertCells(error);
			} else {
				if (option == 3) {
					infoRow = false;
					rangeType = 2;
				} else if (option == 5) {
					infoRow = false;
					rangeType = 1;
				}
				boolean isUp = (option == 3 || option == 7);
				// Delete uses the same packing as insert, with each code one higher: 0→5, 1→3, 2→9
				// and 3→7. Options 3 and 5 play the roles that 2 and 4 play for insert.
				int error = (infoRow ? 1 : 0) << 1 | (isUp ? 1 : 0);

				if (error == 0) {
					error = 5;
				} else if (error == 1) {
					error = 3;
				} else if (error == 2) {
					error = 9;
				} else if (error == 3) {
					error = 7;
				}

				if (rangeType == 2) {
					if (!isUp)
						error = 3;
				} else if (rangeType == 1) {
					if (isUp)
						error = 5;
				}

				this.deleteContent(error);
			}

			break;
		case 2:
			this.setRowHeightByIndex(((Integer) opt[1]).intValue());
			break;
		case 3:
			this.setColumnWidthAt(((Integer) opt[1]).intValue());
			break;
		case 4:
			this.setRowHeightTo(((Integer) opt[1]).intValue());

			break;
		case 5:
			this.setColumnWidthTo(((Integer) opt[1]).intValue());

			break;
		case 6:
			// A null range here means the hide flag applies to the current selection.
			this.setRowHidden(null, ((Boolean) opt[1]).booleanValue());
			break;
		case 7:
			this.setColumnHidden(null, ((Boolean) opt[1]).booleanValue());
			break;
		case 8:
			clearCells(this.getSelectedCells(), this.getActiveSheetRows());
			break;
		case 9:
			clearCellFormat();
			break;
		case 10:
			clearCellContents();
			break;
		}
	}

	/** Registers a running task; shutdown waits on each registered task until it ends. */
	public void beginTask(Object task) {
		pendingTasks.addElement(task);
	}

	/** Removes a task that has finished from the pending list. */
	public void endTask(Object task) {
		pendingTasks.removeElement(task);
	}

	/**
	 * Sets the height of one row of the active sheet. A fill by rows (RangeCopier2) writes the
	 * heights the same way, so undo and redo write a line back alike; undo only says which way.
	 */
	@Override
	public void applyLineValue(int line, int value, boolean undo) {
		SheetModel2 sheet = this.getActiveSheet();
		if (sheet != null) {
			sheet.setRowHeight(line, value, false, null);
		}
	}

	/**
	 * 设置更新器.
	 * 
	 * @param callback
	 *            更新器.
	 * @param data
	 *            数据.
	 */
	@Override
	public void setUpdater(Updatable callback, Object data) {
		this.callback = callback;
		cachedResult = data;
	}

	/**
	 * 通过更新器更新.
	 */
	@Override
	public void runUpdater() {
		if (this.callback != null) {
			// The flag is true only for the duration of the update call, so isUpdating lets code
			// called from inside the updater detect re-entry.
			this.dirty9 = true;
			this.callback.update(cachedResult);
			this.dirty9 = false;
		}
	}

	/**
	 * 返回是否正在更新的标识.
	 * 
	 * @return dirty9
	 */
	@Override
	public boolean isUpdating() {
		return dirty9;
	}

	/**
	 * 返回表格编辑处理器.
	 * 
	 * @return factory
	 */
	@Override
	public SheetEditHandler getEditHandler() {
		// The handler is created on first use and then reused.
		if (this.factory == null)
			this.factory = (SheetEditHandler) ReflectUtil.newInstance2("g.a5.c.g");
		return this.factory;
	}

	/**
	 * 返回表格更改监听器.
	 * 
	 * @return adapter
	 */
	@Override
	public ChangeListener2 getChangeListener() {
		if (this.adapter == null)
			this.adapter = new EditHintController(this);
		return this.adapter;
	}

	/**
	 * 返回是否有表格模型处于标记状态.
	 */
	@Override
	public boolean hasMarkedSheet() {
		int i = this.items.size();

		while (--i >= 0) {
			SheetModel2 cell = (SheetModel2) this.items.elementAt(i);
			if (cell != null && cell.isMarked()) {
				return true;
			}
		}
		if (this.dependentItems == null)
			return false;

		i = this.dependentItems.size();
		while (--i >= 0) {
			SheetModel2 cell = (SheetModel2) this.dependentItems.elementAt(i);
			if (cell != null && cell.isMarked()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 返回内容标识位.
	 * 
	 * @return res
	 */
	@Override
	public int getContentFlags() {
		int res = 0;
		// Bit 2 is set when the document checker accepts the document.
		if (getAppContext().getDocumentChecker().checkDocument(
				document, 0))
			res |= 2;

		int index = this.items.size();
		while (--index >= 0) {
			SheetModel2 cell = (SheetModel2) this.items.elementAt(index);
			if (cell == null)
				continue;
			DoorData cache = cell.getDoorData();
			int[] ids = (int[]) CellLookup.getValueAt(cache, 77, 1);
			if (ids != null) {
				int count = 0;
				Object obj = CellLookup.getValueAt(cache, 78, 1);
				if (obj != null)
					count = ((Integer) obj).intValue();
				int type = 49;
				// Objects are looked up by the ids stored under key 77, up to the count stored
				// under key 78. A missing count leaves it at 0, so no object is read.
				for (int i = 0; i < count; i++) {
					obj = CellLookup.getValueAt(cache, type, ids[i]);
					ISolidObject so = (ISolidObject) obj;
					if (so != null && so.getObjectType() == 24) {
						BarcodeData fd = (BarcodeData) so.getDataByPointer();
						// Bit 1 is set by a type 24 object whose barcode data is in mode 0. Bit
						// 0x10 is set by an object of type 25, 26 or 27.
						if (fd.getMode() == 0) {
							res |= 1;
						}
					} else if (so != null
							&& (so.getObjectType() == 26
									|| so.getObjectType() == 25 || so.getObjectType() == 27)) {
						res |= 0x10;
					}
				}
			}
		}
		return res;
	}

	/**
	 * 为表格的更新状态添加监听.
	 * 
	 * @param listener
	 *            指定的视图更新监听器
	 */
	@Override
	public void addViewListener(Object listener) {
		listeners.add(listener);
	}

	/**
	 * 为表格的更新状态移除监听.
	 * 
	 * @param listener
	 *            指定的视图更新监听器
	 */
	@Override
	public void removeViewListener(Object listener) {
		listeners.remove(listener);
	}

	/**
	 * type 为 0 时移除同步处理对象, 否则在没有时创建.
	 */
	@Override
	public void setSyncEnabled(int type) {
		// The sync handler is found under code 101. A new one is only created when none is found,
		// so repeated enabling keeps a single handler.
		CellOperations so = findEntry(101);
		if (type == 0) {
			if (so != null)
				removeEntry(so);
		} else {
			if (so == null)
				new CellSyncSender(this);
		}
	}

	/**
	 * 设置切换模式. 已处于该模式时再次开启, 先执行撤消.
	 */
	@Override
	public void setToggleMode(boolean on) {
		// Turning the mode on while it is already on first undoes the pending preview, so the old
		// preview is not left applied under the new one.
		if (on && this.isToggleMode()) {
			SheetFormulaUtil.getMenuPreviewUndoManager(
					this.getAppContext()).undo();
		}
		getAppContext().toggleMode = on;
	}

	@Override
	public boolean isToggleMode() {
		return getAppContext().toggleMode;
	}

	/**
	 * 判断选中区域的单元格数量是否都不超过 1125.
	 * 
	 * @return true 可以复制 false 不可以复制
	 */
	@Override
	public boolean fitsCopyLimit() {
		Vector app = this.getActiveSheetRows();
		int len = app.size();
		int sumC = 0;
		int sumR = 0;
		SheetModel2 activeCell = this.getActiveSheet();
		for (int i = 0; i < len; i++) {
			CellRange list = (CellRange) app.get(i);
			// eColumn and eRow hold the start and end column of the range, despite their names.
			// Here row is a column count and col is a row count.
			int eColumn = list.getStartColumn();
			int eRow = list.getEndColumn();
			int row = activeCell.getUsedColumnSpan(eColumn, eRow);
			int col = activeCell.getUsedRowSpan(list.getStartRow(), list.getEndRow());

			// Used spans are clipped to the range's own size. For example, a 3x5 range with a
			// 10x10 used area gives 3*5 = 15.
			row = row > list.getColumnCount() ? list.getColumnCount() : row;
			col = col > list.getRowCount() ? list.getRowCount() : col;

			if (list.isEntireRow() && (row > 16383 || list.getColumnCount() > 16383))
				return false;

			if (list.isEntireColumn() && col > 16383)
				return false;
			// Each range is tested alone against 1125 cells. The product is not added up across
			// ranges.
			sumC = col * row;

			if (sumC > 1125) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 保存由 pathName 计算出的键值. 键值存入 idx[1].
	 */
	@Override
	public void storeKey(int[] idx, String pathName) {
		// The key goes into idx[1], and the whole array is stored under attribute 11.
		idx[1] = BitFlags.hashPassword(pathName);
		setAttr(0, 1, 11, idx);
	}

	/**
	 * 校验 pathName 是否与保存的键值相符.
	 * 
	 * @param pathName
	 *            待校验的字符串.
	 * @return true 相符 false 不相符
	 */
	@Override
	public boolean matchesKey(String pathName) {
		int[] array = (int[]) getAttr(0, 1, 11);

		// A stored key of 0 or below counts as no key, and matching falls through to the attribute
		// 16 string check.
		if (array != null && array[1] > 0) {
			int m = array[1];
			if (m > 0) {
				int c = BitFlags.hashPassword(pathName);
				if (c - m == 0) {
					return true;
				} else {
					// On a key mismatch, the app state gets a second chance to verify the entry
					// and activate it.
					if (getAppState().verifyEntry(pathName, array[1])) {
						getAppState().activateEntry(array[1]);
						return true;
					}
					return false;
				}
			}
		}

		String begin = null;
		String end = null;
		int size = -1;
		Object ret = getAttr(0, 1, 16);
		if (ret instanceof String[]) {
			String[] temp = (String[]) ret;
			begin = temp[0];
			end = temp[1];
			// Attribute 16 must hold at least three strings, the third one numeric. Otherwise
			// parseInt throws.
			size = Integer.parseInt(temp[2]);
		}
		if (begin == null || end == null || size <= 0)
			return false;

		if (pathName == null || pathName.length() == 0)
			return false;

		if (BitFlags.matches(pathName, begin, end, size)) {
			// A successful match clears attribute 16, so the string form can match only once.
			setAttr(0, 1, 16, null);
			return true;
		}
		return false;
	}

	/**
	 * 校验 pathName 是否与另一组保存的键值相符.
	 * 
	 * @param pathName
	 *            待校验的字符串.
	 * @return true 相符 false 不相符
	 */
	@Override
	public boolean matchesAltKey(String pathName) {
		int[] url = (int[]) getAttr(0, 1, 15);
		if (url != null && url[1] > 0) {
			int m = url[1];
			if (m > 0) {
				int c = BitFlags.hashPassword(pathName);
				if (c - m == 0) {
					return true;
				} else {
					if (getAppState().verifyEntry(pathName, url[1])) {
						getAppState().activateEntry(url[1]);
						return true;
					}
					return false;
				}
			}
		}
		String path = null;
		String key = null;
		String head = null;
		int len = -1;
		Object ret = getAttr(0, 1, 17);
		if (ret instanceof String[]) {
			String[] temp = (String[]) ret;
			path = temp[0];
			key = temp[1];
			head = temp[2];
			// Attribute 17 needs four strings, the fourth numeric. The path element may be null
			// and is handed over as is.
			len = Integer.parseInt(temp[3]);
		}
		if (key == null || head == null || len <= 0)
			return false;

		if (pathName == null || pathName.length() == 0)
			return false;

		if (BitFlags.matchesWith(head, key, pathName, len, path)) {
			// As in matchesKey, success clears attribute 17 so it is used once.
			setAttr(0, 1, 17, null);
			return true;
		}
		return false;
	}

	@Override
	public boolean isEmbedded() {
		return embedded;
	}

	@Override
	public void setEmbedded(boolean isStuff) {
		embedded = isStuff;
	}

	@Override
	public void setVersion(int version) {
		this.version = version;
	}

	/**
	 * 返回版本号.
	 * 
	 * @return version
	 */
	@Override
	public int getVersion() {
		return version;
	}

	/**
	 * 设置锁定标识.
	 * 
	 * @param locked
	 */
	@Override
	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	/**
	 * 返回锁定标识.
	 * 
	 * @return locked
	 */
	@Override
	public boolean isLocked() {
		return this.locked;
	}

	/**
	 * 处于嵌入状态, 存在子图表编辑器且 attached 为 true 时, 返回子图表编辑器的 AppContext.
	 * 否则返回工作簿的 AppContext.
	 */
	@Override
	public AppContext2 getAppContext() {
		AppContext2 app = getDocument().getApp();
		// The sub chart editor's context is used only in embed mode, and only when attached is
		// true and the property is set.
		if(app.embedLevel != 0) {
			Object subChartEditorObj = app.getAttribute("subChartEditor");
			if(subChartEditorObj != null && this.attached) {
				return (AppContext2) subChartEditorObj;
			}
		}
		return app;
	}

	/** Whether formulas show references in R1C1 style (the application's option). */
	@Override
	public boolean isR1C1Style() {
		AppContext2 app = getAppContext();
		return app != null && app.getOptions() != null && app.getOptions().isR1C1Style();
	}

	@Override
	public void setR1C1(boolean r1c1) {
		AppContext2 app = getAppContext();
		if (app != null && app.getOptions() != null) {
			app.getOptions().setR1C1Style(app, r1c1);
		}
	}

	/** Whether the book counts dates from 1904 (the date system option for its document). */
	@Override
	public boolean isDate1904() {
		AppContext2 app = getAppContext();
		return app != null && app.getOptions() != null && app.getOptions().isDate1904(this.document);
	}

	/**
	 * 改变所有表格模型注册过的 AppContext.
	 * @param app
	 */
	@Override
	public void setCellsContext(AppContext2 app) {
		if(items == null) {
			return;
		}
		SheetModel2 c;
		// Only the item list is updated. Dependent sheets and the numbered table keep their
		// context.
		for(Object cell : items) {
			c = (SheetModel2) cell;
			c.setAppContext(app);
		}
	}

	private void stopOleObjects(SheetModel2 cell) {
		ShapeModel sc = cell.getShapeModel();
		if (sc == null) {
			return;
		}
		ISolidObject[] shapes = sc.getAllObjects(true);
		if (shapes == null) {
			return;
		}
		for (int j = 0; j < shapes.length; j++) {
			if (shapes[j].getDataByPointer() instanceof OleObject) {
				OleObject ole = (OleObject) shapes[j].getDataByPointer();
				// Only running OLE objects get operation 3.
				if (ole.isOleRunning()) {
					ole.opOleObject(3);
				}
			}
		}
	}

   @Override
   public SheetModel2 getItem(byte type, int index) {
      if (type == 0) {
         return this.findItem(this.items, index);
      } else {
         return (SheetModel2)(type == 10 ? this.findItem(this.dependentItems, index) : null);
      }
   }

   private SheetModel2 findItem(Vector v, int index) {
      return v == null || index < 0 || index >= v.size() ? null : (SheetModel2)v.get(index);
   }

   @Override
   public int[] getIndices(SheetModel2[] sheets) {
      if (sheets == null) {
         return null;
      } else {
         int n = sheets.length;
         int[] indices = new int[n];

         for(int i = 0; i < n; ++i) {
            indices[i] = sheets[i].getIndex();
         }

         return indices;
      }
   }

   @Override
   public int[] getIndexRange(int leftItemId, int rightItemId) {
      // Ids must both be positive; any other pair yields an empty array rather than a range.
      if (leftItemId > 0 && rightItemId > 0) {
         int leftItemIndex = this.indexOfSheetById(leftItemId);
         int rightItemIndex = this.indexOfSheetById(rightItemId);
         // Swapping makes the order of the two ids irrelevant: a range picked right-to-left gives
         // the same array as left-to-right.
         if (leftItemIndex > rightItemIndex) {
            int varTemp = leftItemIndex;
            leftItemIndex = rightItemIndex;
            rightItemIndex = varTemp;
         }

         // Inclusive count, e.g. indices 2 through 5 give 5 - 2 + 1 = 4 entries.
         int varTemp = rightItemIndex - leftItemIndex + 1;
         int[] rList = new int[varTemp];
         int i = varTemp - 1;

         // The loop fills rList from its last slot backwards, so entry 0 holds the id at
         // leftItemIndex; i and j both step down once per pass.
         for(int j = rightItemIndex; j >= leftItemIndex; --i) {
            rList[i] = this.getActiveSheetIdFor(j);
            --j;
         }

         return rList;
      } else {
         return new int[0];
      }
   }

   @Override
   public int getItemCount() {
      return this.items != null ? this.items.size() : 0;
   }

   @Override
   public ItemState[] getRanges() {
      int varTemp = this.items.size();
      ItemState[] directoryList = new ItemState[varTemp];

      for(int i = 0; i < varTemp; ++i) {
         SheetModel2 entry = (SheetModel2)this.items.get(i);
         directoryList[i] = new ItemState(entry.getIndex(), entry.getName());

         directoryList[i].setVisible(entry.isVisible());
         directoryList[i].setBaseScale(entry.getBaseScale());
         directoryList[i].setSize(entry.getSizeScale());
      }

      return directoryList;
   }

   @Override
   public String getName() {
      return this.document != null ? this.document.getTitle() : null;
   }

   @Override
   public void applyValue(CellRange[] cellRange, int i, boolean j, CompoundEdit edit) {
      this.applyToItems(this.getSelectedCells(), cellRange, i, j, edit);
      RowNotifier.notifyStyle(this.getAppContext(), cellRange, i);
   }

   @Override
   public void applyToItems(SheetModel2[] sheet, CellRange[] cellRange, int offset, boolean j, CompoundEdit edit) {
      if (sheet == null) {
         return;
      }

      // Disabling during the batch and restoring the prior flag in finally keeps a thrown
      // exception from leaving the model disabled; the same pattern guards every bulk method
      // below.
      boolean enabled = this.isEnabled();
      this.setEnabled(false);

      try {
         for(int i = 0; i < sheet.length; ++i) {
            SheetModel2 model = sheet[i];
            // The offset is divided by the unit times the smaller of the two factors, e.g. offset
            // 120 with unit 2 and factors 1.5 and 3 gives round(120 / 3.0) = 40.
            int value = Math.round((float)offset / (model.getScale() * Math.min(model.getScaleY(), model.getScaleX())));
            model.setRangeHeight(cellRange, value, j, edit);
         }

         this.refreshAll();
      } finally {
         this.setEnabled(enabled);
      }
   }

   @Override
   public void resizeSelected(int index, int offset, boolean value) {
      this.resizeItems(this.getSelectedIndices(), index, offset, value, (CompoundEdit)null);
   }

   private void resizeItems(int[] indices, int index, int offset, boolean value, CompoundEdit edit) {
      boolean enabled = this.isEnabled();
      this.setEnabled(false);

      try {
         for(int i = 0; i < indices.length; ++i) {
            SheetModel2 model = this.getSheetByIndex(indices[i]);
            ((SheetShapeModel)model.getShapeModel()).getCommentModel().beginRecording(null);
            int scaledOffset = Math.round((float)offset / (model.getScale() * Math.min(model.getScaleY(), model.getScaleX())));
            model.applyResize(index, scaledOffset, value, edit);
            ActionList actionList = ((SheetShapeModel)model.getShapeModel()).getCommentModel().endRecording();
            // With a null edit, as resizeSelected passes, the recorded actions are still ended but
            // then dropped.
            if (edit != null) {
               edit.addEdit(actionList);
            }
         }

         this.refreshAll();
      } finally {
         this.setEnabled(enabled);
      }
   }

   @Override
   public void setRowHidden(CellRange[] cellRange, boolean turnOn) {
      if (cellRange == null) {
         cellRange = this.getActiveSheetRanges();
      }

      CompoundEdit edit = new CompoundEdit();
      Object msg = this.hideItems(this.getSelectedCells(), cellRange, turnOn, edit);
      // A non-null message from hideItems means nothing was applied, so the edit is neither sealed
      // nor registered and no listeners are told.
      if (msg != null) {
         return;
      }

      // The edit must be sealed before it is handed on with its label, and notifications go out
      // only after that.
      edit.end();
      SheetFormulaUtil.applyToSheet(edit, this, turnOn ? "设置行隐藏" : "取消行隐藏");
      this.notifyUpdated(this, new Object[]{6, turnOn});
      RowNotifier.notifyHidden(this.getAppContext(), turnOn);
   }

   @Override
   public void applyToItem(SheetModel2 item, CellRange[] cellRange, boolean data, CompoundEdit edit) {
      this.hideItems(new SheetModel2[]{item}, cellRange, data, edit);
   }

   @Override
   public Object hideItems(SheetModel2[] sheet, CellRange[] cellRange, boolean data, CompoundEdit edit) {
      // Hiding checks with code 10 and unhiding with 11; any non-null result aborts before a sheet
      // is touched.
      Object msg = this.getValuesWithData(sheet, cellRange, (Object)null, data ? 10 : 11);
      if (msg != null) {
         return msg;
      } else {
         boolean enabled = this.isEnabled();
         this.setEnabled(false);

         try {
            for(int i = 0; i < sheet.length; ++i) {
               SheetModel2 model = sheet[i];
               // Only unhiding resolves ranges per sheet; hiding always uses the caller's ranges,
               // and a null resolution also falls back to them.
               CellRange[] resolvedRanges = data ? null : this.getDataRanges(model, cellRange, (Object)null, 11);
               model.setRangesRowHidden(resolvedRanges != null ? resolvedRanges : cellRange, data, edit);
            }

            this.refreshAll();
            return null;
         } finally {
            this.setEnabled(enabled);
         }
      }
   }

   @Override
   public void applyIfAllowed(CellRange[] cellRange, boolean adjust, boolean force, CompoundEdit edit) {
      if (cellRange == null) {
         return;
      }

      boolean enabled = this.isEnabled();
      this.setEnabled(false);

      try {
         int[] vIndex = this.getSelectedIndices();

         for(int i = 0; i < vIndex.length; ++i) {
            int pos = vIndex[i];
            SheetModel2 model = this.getSheetByIndex(pos);
            // A sheet is updated when either flag is set, or otherwise only when it lacks the
            // attribute.
            boolean needsResize = adjust || force || ObjectStateController.isMissingAttribute(this, model);
            if (needsResize) {
               model.setRangesRowHidden(cellRange, adjust, edit);
            }
         }

         this.refreshAll();
      } finally {
         this.setEnabled(enabled);
      }
   }

   @Override
   public void setColumnHidden(CellRange[] cellRange, boolean turnOn) {
      if (cellRange == null) {
         cellRange = this.getActiveSheetRanges();
      }

      CompoundEdit edit = new CompoundEdit();
      Object msg = this.toggleItems(this.getSelectedCells(), cellRange, turnOn, edit);
      if (msg != null) {
         return;
      }

      edit.end();
      SheetFormulaUtil.applyToSheet(edit, this, turnOn ? "设置列隐藏" : "取消列隐藏");
      this.notifyUpdated(this, new Object[]{7, turnOn});
      ColumnNotifier.notifyHidden(this.getAppContext(), turnOn);
   }

   @Override
   public Object toggleItems(SheetModel2[] sheet, CellRange[] cellRange, boolean data, CompoundEdit edit) {
      // Only turning hiding on is checked; turning it off never returns a message.
      Object msg = data ? this.getValuesWithData(sheet, cellRange, (Object)null, 12) : null;
      if (msg != null) {
         return msg;
      } else {
         boolean enabled = this.isEnabled();
         this.setEnabled(false);

         try {
            for(int i = 0; i < sheet.length; ++i) {
               sheet[i].setColumnsHidden(cellRange, data, edit);
            }

            this.refreshAll();
            return null;
         } finally {
            this.setEnabled(enabled);
         }
      }
   }

   @Override
   public void applyToSelected(CellRange[] cellRange, boolean data, CompoundEdit edit) {
      if (cellRange == null) {
         return;
      }

      boolean enabled = this.isEnabled();
      this.setEnabled(false);

      try {
         int[] vIndex = this.getSelectedIndices();

         for(int i = 0; i < vIndex.length; ++i) {
            int pos = vIndex[i];
            SheetModel2 model = this.getSheetByIndex(pos);
            model.setColumnsHidden(cellRange, data, edit);
         }

         this.refreshAll();
      } finally {
         this.setEnabled(enabled);
      }
   }

   @Override
   public void applyScale(CellRange[] cellRange, int i, boolean data, CompoundEdit edit) {
      boolean enabled = this.isEnabled();
      this.setEnabled(false);

      try {
         int[] vIndex2 = this.getSelectedIndices();

         for(int m = 0; m < vIndex2.length; ++m) {
            int p = vIndex2[m];
            SheetModel2 model = this.getSheetByIndex(p);
            int value = Math.round((float)i / (model.getScale() * Math.min(model.getScaleY(), model.getScaleX())));
            model.setColumnWidths(cellRange, value, data, edit);
         }

         this.refreshAll();
         ColumnNotifier.notifyStyle(this.getAppContext(), (CellRange[])null, i);
      } finally {
         this.setEnabled(enabled);
      }
   }

   @Override
   public void setItemScale(int index, int offset, boolean value) {
      this.scaleItems(this.getSelectedIndices(), index, offset, value, (CompoundEdit)null);
   }

   private void scaleItems(int[] indices, int index, int offset, boolean value, CompoundEdit edit) {
      boolean enabled = this.isEnabled();
      this.setEnabled(false);

      try {
         for(int i = 0; i < indices.length; ++i) {
            SheetModel2 model = this.getSheetByIndex(indices[i]);
            ((SheetShapeModel)model.getShapeModel()).getCommentModel().beginRecording(null);
            int scaledOffset = Math.round((float)offset / (model.getScale() * Math.min(model.getScaleY(), model.getScaleX())));
            model.applyScaledSize(index, scaledOffset, value, edit);
            ActionList actionList = ((SheetShapeModel)model.getShapeModel()).getCommentModel().endRecording();
            if (edit != null) {
               edit.addEdit(actionList);
            }
         }

         this.refreshAll();
      } finally {
         this.setEnabled(enabled);
      }
   }

   @Override
   public void setRowHeight(CellRange[] cellRange) {
      CompoundEdit edit = new CompoundEdit();
      this.applyRowHeight(cellRange, this.getSelectedIndices(), edit);
      edit.end();
      SheetFormulaUtil.applyToSheet(edit, this, "设置行高");
      RowNotifier.notifyHeight(this.getAppContext());
   }

   @Override
   public void applyRowHeight(CellRange[] cellRange, int[] vIndex, CompoundEdit edit) {
      boolean enabled = this.isEnabled();
      this.setEnabled(false);

      try {
         // No refreshAll here, unlike the other bulk methods; the caller only sends a height
         // notice afterwards.
         for(int p : vIndex) {
            SheetModel2 model = this.getSheetByIndex(p);
            model.applyHeightData(cellRange, edit);
         }

      } finally {
         this.setEnabled(enabled);
      }
   }

   @Override
   public void setColumnWidth(CellRange[] cellRange) {
      CompoundEdit edit = new CompoundEdit();
      this.applyColumnWidth(cellRange, this.getSelectedIndices(), edit);
      edit.end();
      SheetFormulaUtil.applyToSheet(edit, this, "设置列宽");
      ColumnNotifier.notifyWidth(this.getAppContext());
   }

   @Override
   public void applyColumnWidth(CellRange[] cellRange, int[] vIndex, CompoundEdit edit) {
      boolean enabled = this.isEnabled();
      this.setEnabled(false);

      try {
         // A null index array falls back to the current selection, unlike applyRowHeight, which
         // needs a non-null array.
         if (vIndex == null) {
            vIndex = this.getSelectedIndices();
         }

         for(int p : vIndex) {
            SheetModel2 model = this.getSheetByIndex(p);
            model.applyWidthData(cellRange, edit);
         }

      } finally {
         this.setEnabled(enabled);
      }
   }

   private boolean isSpecial(int type, int parent) {
      return parent >= 201 && parent < 101 || type == 0;
   }

   @Override
   public int getActiveId() {
      SheetModel2 obj = this.getActiveSheet();
      return obj != null ? obj.getIndex() : -1;
   }

   /**
    * Two passes: the first counts visible sheets to size the array exactly, the second fills it in
    * order.
    */
   @Override
   public String[] getVisibleNames() {
      int vCount = 0;
      int varTemp = this.items.size();

      int i;
      for(i = 0; i < varTemp; ++i) {
         if (((SheetModel2)this.items.get(i)).isVisible()) {
            ++vCount;
         }
      }

      String[] vLabels = new String[vCount];
      i = 0;

      for(int k = 0; k < varTemp; ++k) {
         if (((SheetModel2)this.items.get(k)).isVisible()) {
            vLabels[i] = ((SheetModel2)this.items.get(k)).getName();
            ++i;
         }
      }

      return vLabels;
   }

   @Override
   public String[] getAllNames() {
      String[] nameArray = new String[this.items.size()];

      for(int i = 0; i < nameArray.length; ++i) {
         nameArray[i] = ((SheetModel2)this.items.get(i)).getName();
      }

      return nameArray;
   }

   /**
    * Mirrors getVisibleNames with the visibility test inverted.
    */
   @Override
   public String[] getHiddenNames() {
      int vCount = 0;
      int varTemp = this.items.size();

      int i;
      for(i = 0; i < varTemp; ++i) {
         if (!((SheetModel2)this.items.get(i)).isVisible()) {
            ++vCount;
         }
      }

      String[] vLabels = new String[vCount];
      i = 0;

      for(int k = 0; k < varTemp; ++k) {
         if (!((SheetModel2)this.items.get(k)).isVisible()) {
            vLabels[i] = ((SheetModel2)this.items.get(k)).getName();
            ++i;
         }
      }

      return vLabels;
   }

   /**
    * A name ending in a non-digit gets the smallest number above every number already suffixed to
    * that prefix, e.g. "Sheet" with "Sheet1" and "Sheet3" present gives "Sheet4"; a name with
    * trailing digits is returned as is, or with its digits added in brackets when it already
    * exists.
    */
   @Override
   public String uniqueName(String newName) {
      if (newName == null || newName.length() == 0) {
         return newName;
      }

      int prefixEnd = this.findNumberStart(newName);
      String namePrefix;
      String nameEnd;
      // prefixEnd + 1 equal to the length means the last character is not a digit, so there is no
      // numeric tail.
      if (prefixEnd + 1 == newName.length()) {
         namePrefix = newName;
         nameEnd = null;
      } else {
         namePrefix = newName.substring(0, prefixEnd);
         nameEnd = newName.substring(prefixEnd);
      }

      int availableCounter = 1;
      int sheetCount = this.items.size();

      for(int i = 0; i < sheetCount; ++i) {
         String sheetName = ((SheetModel2)this.items.get(i)).getName();
         if (nameEnd == null) {
            prefixEnd = this.findNumberStart(sheetName) + 1;
            // A sheet name counts only when its whole non-digit head equals the prefix and at
            // least one digit follows.
            if (prefixEnd < sheetName.length() && namePrefix.equals(sheetName.substring(0, prefixEnd))) {
               int numPart = prefixEnd;

               try {
                  numPart = Integer.parseInt(sheetName.substring(numPart));
               } catch (NumberFormatException e) {
               }

               if (numPart >= availableCounter) {
                  availableCounter = numPart + 1;
               }
            }
         } else if (newName.equals(sheetName)) {
            return newName + "(" + nameEnd + ")";
         }
      }

      if (nameEnd == null) {
         return namePrefix + Integer.toString(availableCounter);
      } else {
         return newName;
      }
   }

   // Index of the last non-digit character, or 0 when there is none.
   private int findNumberStart(String text) {
      for(int endIndex = text.length() - 1; endIndex >= 0; --endIndex) {
         if (!Character.isDigit(text.charAt(endIndex))) {
            return endIndex;
         }
      }

      return 0;
   }

   @Override
   public boolean hasName(int id, String tab) {
      if (tab == null) {
         return false;
      } else if (this.namedItems != null && this.namedItems.size() != 0) {
         tab = tab.trim();

         for(int i = this.namedItems.size() - 1; i >= 0; --i) {
            SheetClipboard clip = (SheetClipboard)this.namedItems.get(i);
            String text = clip.getText();
            // A match counts when the named entry is non-empty, or when its size equals the given
            // id; the trimmed name is compared without regard to case.
            if (text.equalsIgnoreCase(tab) && !clip.isEmpty()) {
               return true;
            }

            if (text.equalsIgnoreCase(tab) && clip.getSize() == id) {
               return true;
            }
         }

         return false;
      } else {
         return false;
      }
   }

   @Override
   public Object getItemValue(int id, int index, int state) {
      SheetModel2 model = this.getSheetById(id);
      return model != null ? model.getValueAt(index, state) : null;
   }

   @Override
   public int getValueA(SheetModel2 obj, int index, int state) {
      return obj != null ? obj.getColorValue(index, state) : 0;
   }

   @Override
   public int getValueB(SheetModel2 param, int index, int mode) {
      return param != null ? param.getBoldValue(index, mode) : 0;
   }

   @Override
   public int getLastIndex() {
      return this.lastIndex;
   }

   @Override
   public int getFirstIndex() {
      return this.activeIndex2;
   }

   @Override
   public void setColor(Color key) {
      boolean enabled = this.isEnabled();
      this.setEnabled(false);

      try {
         SheetModel2[] sheet = this.getSelectedCells();
         int len = sheet != null ? sheet.length : 0;

         for(int i = 0; i < len; ++i) {
            sheet[i].setColor(key, this.currentIndex);
            sheet[i].markDirty(33554432L);
         }
      } finally {
         this.setEnabled(enabled);
      }

   }

   @Override
   public Color getColor() {
      int varTemp = 0;
      SheetModel2[] sheet = this.getSelectedCells();
      int len = sheet != null ? sheet.length : 0;

      for(int i = 0; i < len; ++i) {
         // Only a false after a true returns white at once; a true after false values still
         // counts, and the final result comes from the active sheet.
         if (sheet[i].isBoldAt(this.currentIndex)) {
            varTemp |= 1;
         } else if (varTemp != 0) {
            return Color.white;
         }
      }

      SheetModel2 param = this.getActiveSheet();
      return param != null ? param.getColor(this.currentIndex) : null;
   }

   @Override
   public void setBold(boolean flag) {
      boolean enabled = this.isEnabled();
      this.setEnabled(false);

      try {
         SheetModel2[] sheet = this.getSelectedCells();
         int len = sheet != null ? sheet.length : 0;

         for(int i = 0; i < len; ++i) {
            sheet[i].setBoldAt(flag, this.currentIndex);
            sheet[i].markDirty(33554432L);
         }
      } finally {
         this.setEnabled(enabled);
      }

   }

   @Override
   public int getBoldState() {
      SheetModel2[] sheet = this.getSelectedCells();
      // A null selection reads as state 1; otherwise 0 means all selected are set, 1 none and -1 a
      // mix.
      if (sheet == null) {
         return 1;
      } else {
         // Only the first slot is null-checked; later slots are read directly.
         boolean flag = sheet[0] != null && sheet[0].isBoldAt(this.currentIndex);

         for(int i = 1; i < sheet.length; ++i) {
            if (flag != sheet[i].isBoldAt(this.currentIndex)) {
               return -1;
            }
         }

         return flag ? 0 : 1;
      }
   }

   @Override
   public String getDisplayName() {
      return this.document.getFileName();
   }

   @Override
   public String getAltName() {
      return this.document.getFolder();
   }

   /** The full path of the book's file; null for a view without a document. */
   @Override
   public String getPath() {
      return this.document != null ? this.document.getPath() : null;
   }

   @Override
   public Image getImage() {
      SheetModel2 obj = this.getActiveSheet();
      return obj != null ? obj.getPreviewImage() : null;
   }

   @Override
   public void setFiltered(boolean adjust) {
      this.setFilteredAt(adjust, -1);
   }

   @Override
   public void setFilteredAt(boolean adjust, int type) {
      LayoutSettings gdt = this.findLayout(type);
      if (gdt != null) {
         gdt.setVisible(adjust);
      }

      this.getActiveSheet().markDirty(268435456L);
   }

   @Override
   public void setLockedAt(boolean locked, int type) {
      LayoutSettings gdt = this.findLayout(type);
      if (gdt != null) {
         gdt.setEnabled(locked);
      }

      this.getActiveSheet().markDirty(268435456L);
   }

   @Override
   public boolean isFiltered() {
      return this.isFilteredAt(-1);
   }

   @Override
   public boolean isFilteredAt(int state) {
      LayoutSettings gdt = this.findLayout(state);
      SheetModel2 obj = this.getActiveSheet();
      // A missing layout or active sheet reads as true.
      if (gdt == null || obj == null) {
         return true;
      } else {
         boolean varTemp = true;
         if (obj.hasEditor()) {
            EditController os = this.getGraphicAt(obj.getIndex());
            if (os != null) {
               // When an editor exists, a locked shape for this sheet's label forces the result
               // false whatever the layout says.
               varTemp = !os.isShapeLocked(obj.getDocumentRef().getLabelFor(obj.getIndex()));
            }
         }

         return gdt.isVisible() && varTemp;
      }
   }

   @Override
   public boolean isHidden() {
      return this.isHiddenAt(-1);
   }

   @Override
   public boolean isHiddenAt(int state) {
      LayoutSettings gdt = this.findLayout(state);
      SheetModel2 obj = this.getActiveSheet();
      if (gdt == null || obj == null) {
         return true;
      } else {
         boolean touchPoint = true;
         if (obj.hasEditor()) {
            EditController os = this.getGraphicAt(obj.getIndex());
            if (os != null) {
               touchPoint = !os.isShapeLocked(obj.getDocumentRef().getLabelFor(obj.getIndex()));
            }
         }

         return gdt.isEnabled() && touchPoint;
      }
   }

   @Override
   public void setHidden(boolean adjust) {
      this.setHiddenAt(adjust, -1);
   }

   @Override
   public void setHiddenAt(boolean adjust, int type) {
      LayoutSettings gdt = this.findLayout(type);
      if (gdt != null) {
         gdt.setLocked(adjust);
      }

      this.getActiveSheet().markDirty(536870912L);
   }

   @Override
   public boolean isDefault() {
      // Without per-item layouts everything reads as default.
      return this.itemStates == null ? true : this.isDefaultAt(this.currentIndex);
   }

   @Override
   public boolean isDefaultAt(int state) {
      LayoutSettings gdt = this.findLayout(state);
      return gdt == null ? true : gdt.isLocked();
   }

   @Override
   public void setWrap(boolean value) {
      SheetModel2[] sheet = this.getSelectedCells();
      if (sheet == null) {
         return;
      }

      boolean enabled = this.isEnabled();
      this.setEnabled(false);

      try {
         for(int i = sheet.length - 1; i >= 0; --i) {
            sheet[i].setWrapped(value);
            sheet[i].markDirty(134217728L);
         }
      } finally {
         this.setEnabled(enabled);
      }

   }

   @Override
   public int getWrapState() {
      boolean flag = false;
      SheetModel2[] sheet = this.getSelectedCells();
      if (sheet == null) {
         return 1;
      } else {
         // Null slots count as not wrapped; a mix where an unwrapped entry follows a wrapped one
         // gives -1.
         for(int i = 0; i < sheet.length; ++i) {
            if (sheet[i] != null && sheet[i].isWrapped()) {
               flag = true;
            } else if (flag) {
               return -1;
            }
         }

         return flag ? 0 : 1;
      }
   }

   @Override
   public void selectItem(int varColor) {
      SheetModel2 tempItem = this.activeCell;
      boolean wasValid = this.selectIfValid(this.getCurrentIndex(), this.getSheetById(varColor));
      // Only when the selection really moved is the old sheet set to state 2 and notified, then
      // the new one set to state 1.
      if (wasValid && tempItem != this.activeCell) {
         tempItem.setState(2);
         this.notifyItem(tempItem, 17, (CompoundEdit)null);
         this.activeCell.setState(1);
      }

   }

   @Override
   public void selectIndex(int newWidth) {
      this.selectItemAt(this.getCurrentIndex(), newWidth);
   }

   @Override
   public void selectItemAt(int itemType, int index) {
      SheetModel2 tempItem = null;
      // An out-of-range index falls back to scanning from the end for a candidate.
      if (index < 0 || index >= this.items.size()) {
         int varTemp = this.items.size();
         do {
            if (varTemp-- <= 0) {
               break;
            }

            tempItem = (SheetModel2)this.items.get(varTemp);
         } while (tempItem == null || tempItem.isVisible());
      } else {
         tempItem = (SheetModel2)this.items.get(index);
      }

      SheetModel2 tempItem2 = this.activeCell;
      boolean wasValid = tempItem != null && this.selectIfValid(itemType, tempItem);
      if (wasValid && tempItem2 != this.activeCell && tempItem2 != null && tempItem2 != this.activeCell) {
         this.notifyItem(tempItem2, 17, (CompoundEdit)null);
      }

   }

   private boolean selectIfValid(int itemType, SheetModel2 entry) {
      if (entry != null && entry.isSelectable()) {
         // A visible entry starts a scan forward from its position; a hidden one is taken
         // directly.
         int currentDepth = entry.isVisible() ? this.indexOfSheet(entry) : -1;
         int iterationCount = 0;

         while(currentDepth >= 0) {
            ++currentDepth;
            // The scan wraps past the end; after the third wrap it stops on sheet 0 and clears its
            // selection.
            if (currentDepth == this.items.size()) {
               currentDepth = 0;
               if (iterationCount == 2) {
                  entry = (SheetModel2)this.items.get(0);
                  entry.setSelected(false);
                  break;
               }

               ++iterationCount;
            }

            entry = (SheetModel2)this.items.get(currentDepth);
            if (!entry.isVisible()) {
               currentDepth = -1;
            }
         }

         this.activeCell = entry;
         LayoutSettings settings = this.findLayout(itemType);
         // The layout mode is overwritten with the chosen sheet's index only when its row limit
         // type is 0; otherwise the call returns false even though the active sheet has already
         // changed.
         if (settings != null && SheetUtils.getRowLimitType(settings.getMode()) == 0) {
            settings.setMode(this.activeCell.getIndex());
            return true;
         } else {
            return false;
         }
      } else {
         return false;
      }
   }

   private boolean selectNearest(int itemType, int index) {
      int sheetCount = this.items.size();
      // An index past the end is clamped to the last sheet before scanning.
      if (index >= this.items.size()) {
         index = sheetCount - 1;
      }

      SheetModel2 activeEntry = null;
      int checkDepth = 0;

      int varTemp;
      for(varTemp = index; varTemp < sheetCount; ++varTemp) {
         activeEntry = (SheetModel2)this.items.get(varTemp);
         if (!activeEntry.isVisible()) {
            checkDepth = 1;
            break;
         }
      }

      if (checkDepth == 0) {
         // The backward scan stops before index 0, so the first sheet is never reached here.
         for(varTemp = index - 1; varTemp > 0; --varTemp) {
            activeEntry = (SheetModel2)this.items.get(varTemp);
            if (!activeEntry.isVisible()) {
               boolean touchPoint = true;
               break;
            }
         }
      }

      if (activeEntry != null && activeEntry.isSelectable()) {
         this.activeCell = activeEntry;
         LayoutSettings settings = this.findLayout(itemType);
         if (settings != null && SheetUtils.getRowLimitType(settings.getMode()) == 0) {
            settings.setMode(this.activeCell.getIndex());
            return true;
         } else {
            return false;
         }
      } else {
         return false;
      }
   }

    @Override
    public boolean mergeCells(SheetModel2 sheet,CellRange range){
		AppContext2.setBusy(true);
		// Paused state is saved, cleared for the operation, and restored in finally, so early
		// returns and exceptions also restore it.
		boolean paused=this.cellStyle.isPaused();
		this.cellStyle.setPaused(false);
    	boolean undo=false;
    	try{
			if(sheet==null)
				return undo;
			Object conflict=getCellValueChecked(sheet, range, 41, true);
			if(conflict != null) {
				return undo;
			}

			// Ranges that span are refused with a message before any merge manager is created.
			if(range.isSpanning()){
				MessageBox.show("w11553");
				return undo;
			}
			MergeRegionManager mc=(MergeRegionManager)sheet.getOperations(2);
			if(mc==null){
				mc=new MergeRegionManager(sheet);
			}
			CompoundEdit edit=new CompoundEdit();
			undo=mc.mergeSameValueCells(sheet, range,edit);
			edit.end();
			SheetFormulaUtil.applyToSheet(edit,this,"合并单元格");
			ClipItemFactory.refreshViews(getAppContext());
			FormulaWriter.markChanged(getAppContext(), false);
    	} finally{
			this.cellStyle.setPaused(paused);
			AppContext2.setBusy(false);
		}
		return undo;
	}

    @Override
    public void mergeCellRange(SheetModel2 sheet,CellRange range){
    	if(sheet==null)
			return;
		AppContext2.setBusy(true);
		boolean paused=this.cellStyle.isPaused();
		this.cellStyle.setPaused(false);
		try{
			MergeRegionManager mc=(MergeRegionManager)sheet.getOperations(2);
			if(mc==null){
				mc=new MergeRegionManager(sheet);
			}
			// Batching stays on during the checks; every early return before setBatching(false)
			// leaves the manager in batching mode.
			mc.setBatching(true);
			Object conflict=getCellValueChecked(sheet, range, 41, true);
			if(conflict != null) {
				return;
			}
			if(range.isSpanning()){
				MessageBox.show("w11553");
				return;
			}
			// Cells holding storage objects or error values stop the merge with a message before
			// anything is changed.
			for(int row=range.getStartRow();row<range.getEndRow()+1;row++)
				for(int col=range.getStartColumn();col<range.getEndColumn()+1;col++){
					Object o=sheet.getCellObject(row, col);
					if((o instanceof SheetStorage)||(o instanceof ErrorValue)){
						MessageBox.show("w12065");
						return;
					}
				}
			CellRange ranges[] = new CellRange[] { range };
			Object array = sheet.getLayer(true).findConflict(ranges, false, true);
			if (array != null)
				return;
			mc.setBatching(false);
			DoorStateCache.clearRecords(this);
			if(adapter != null)
				adapter.onChanged();
			int startRow=range.getStartRow();
			int endRow=range.getEndRow();
			int startCol=range.getStartColumn();
			int endCol=range.getEndColumn();
			CellStyle2 newStyle=sheet.getCellStyleAt(startRow, startCol);
			if(newStyle==null)
				newStyle=new CellStyle2(getAppContext());
			// The top-left cell's style is cloned, so setting the merge type does not change the
			// shared style object.
			newStyle=(CellStyle2) newStyle.clone();
			CompoundEdit edit=new CompoundEdit();
			edit.add(new CellRangeUndo(sheet, startRow, startCol, startRow, startCol));
			newStyle.setMergeType(1);
			mc.setMergeText(sheet, range, edit);
			RangeStyler.applyStyle(this,sheet,startRow,startCol,endRow,endCol,newStyle, edit);
			edit.end();
			SheetFormulaUtil.applyToSheet(edit,this,"合并单元格");
			ClipItemFactory.refreshViews(getAppContext());
			FormulaWriter.markChanged(getAppContext(), false);
		}finally {
			this.cellStyle.setPaused(paused);
			AppContext2.setBusy(false);
		}
	}

    @Override
    public void applyMergeStyle(SheetModel2 sheet,Vector ranges){
    	boolean flag=true;
    	boolean b=false;
    	for (int i = 0; i < ranges.size(); i++)
		{
			CellRange range=(CellRange)ranges.get(i);
			// 1048575 is the last row index, so a range ending there covers whole columns and is
			// handled through column styles instead of cell styles.
			if(range.getEndRow()==1048575)
				b=true;
		}
    	for (int i = 0; i < ranges.size(); i++)
		{
			CellRange range=(CellRange)ranges.get(i);
			int startRow=range.getStartRow();
			int endRow=range.getEndRow();
		    int startCol=range.getStartColumn();
		    int endCol=range.getEndColumn();
		    // If any range covers whole columns, every range is checked by its column styles.
		    if(b){
		    	for(int col=startCol;col<endCol+1;col++){
		    		CellStyle2 style=sheet.getColumnStyle(col);
		    		if(style==null){
		    			flag=false;
		    			break;
		    		}
		    		// Merge type 6 is applied only if some cell or column is not already merged
		    		// with type 6; when all of them are, the ranges are switched back to type 0.
		    		if(!style.merged||style.mergeType!=6){
		    			flag=false;
		    			break;
		    		}
		    	}
		    	if(!flag)
		    		break;
		    }
		    else{
		    	for(int row=startRow;row<endRow+1;row++){
			    	for(int col=startCol;col<endCol+1;col++){
			    		CellStyle2 style=sheet.getCellStyleAt(row, col);
			    		if(style==null){
			    			flag=false;
			    			break;
			    		}
			    		if(!style.merged||style.mergeType!=6){
			    			flag=false;
			    			break;
			    		}
			    	}
		    		if(!flag)
		    			break;
		    	}
		    }
		}
    	if(!flag){
    		CompoundEdit edit=new CompoundEdit();
    		for (int i = 0; i < ranges.size(); i++)
    		{
    			CellRange range=(CellRange)ranges.get(i);
    			int startRow=range.getStartRow();
    			int endRow=range.getEndRow();
    		    int startCol=range.getStartColumn();
    		    int endCol=range.getEndColumn();
		    	if(endRow==1048575){
		    		SheetFlags sheetFlags=getFormatter();
					edit.add(new CellRangeUndo(sheet, startRow, startCol, endRow, endCol));
					for(int col=startCol;col<endCol+1;col++){
						CellStyle2 style=sheet.getColumnStyle(col);
						if(style==null)
							style=new CellStyle2(getAppContext());
						style.setMergeType(6);
						sheet.setColumnStyle(col,sheetFlags.indexOfStyle(style));
					}
		    	}
				else{
					for(int row=startRow;row<endRow+1;row++)
				    	for(int col=startCol;col<endCol+1;col++){
				    		CellStyle2 style=sheet.getCellStyleAt(row, col);
				    		if(style==null)
								style=new CellStyle2(getAppContext());
				    		style.setMergeType(6);
							RangeStyler.applyStyle(this, sheet, row, col, row, col, style, edit);
				    	}
		    	}
    		}
    		// The edit is applied before end is called, unlike the merge methods, which end it
    		// first.
    		SheetFormulaUtil.applyToSheet(edit,this,"合并单元格");
    		edit.end();
    		return;
    	}
    	CompoundEdit edit=new CompoundEdit();
		for (int i = 0; i < ranges.size(); i++)
		{
			CellRange range=(CellRange)ranges.get(i);
			int startRow=range.getStartRow();
			int endRow=range.getEndRow();
		    int startCol=range.getStartColumn();
		    int endCol=range.getEndColumn();
			if(endRow==1048575){
				SheetFlags sheetFlags=getFormatter();
				edit.add(new CellRangeUndo(sheet, startRow, startCol, endRow, endCol));
				for(int col=startCol;col<endCol+1;col++){
					CellStyle2 style=sheet.getColumnStyle(col);
					if(style==null)
						style=new CellStyle2(getAppContext());
					style.setMergeType(0);
					sheet.setColumnStyle(col,sheetFlags.indexOfStyle(style));
				}
			}
			else{
				for(int row=startRow;row<endRow+1;row++)
			    	for(int col=startCol;col<endCol+1;col++){
			    		CellStyle2 style=sheet.getCellStyleAt(row, col);
			    		if(style==null)
							style=new CellStyle2(getAppContext());
			    		style.setMergeType(0);
						RangeStyler.applyStyle(this, sheet, row, col, row, col, style, edit);
			    	}
			}
		}
		SheetFormulaUtil.applyToSheet(edit,this,"合并单元格");
		edit.end();
	}

    /**
	 * 撤销合并单元格。
	 */
	@Override
	public Object applyToSelection(){
		return applyToCells(getSelectedCells(),
			getActiveSheetRanges(), true);
	}

    @Override
    public Object applyToCells(SheetModel2[] sheets,CellRange[] conflicts,boolean noStyle){
		AppContext2.setBusy(true);
		try {
			Object result;
			// A non-null result from the checks is returned as is, and no merge is removed.
			if((result=getValues(sheets, conflicts, true, 41, noStyle))!=null){
				return result;
			}

			if(sheets == null)
				return false;
			CompoundEdit edit = new CompoundEdit();
			// Sheets are processed from last to first, and the first non-null result from a
			// manager stops the loop before the edit is ended or sent.
			for(int i = sheets.length - 1; i >= 0; i--) {
				MergeRegionManager mgr = (MergeRegionManager)sheets[i].getOperations(2);
				if(mgr == null) {
					mgr = new MergeRegionManager(sheets[i]);
				}
				Object temp = mgr.tryRemoveMerges(conflicts, noStyle, edit);
				if(temp != null)
					return temp;
			}
			// The change is sent before the edit is applied and broadcast after it, with the same
			// code character.
			CellSyncSender.sendPlainVectors(this, String.valueOf(')'), getCellIndicesByLayer(),
				getActiveSheetRows(), null, null);

			edit.end();
			SheetFormulaUtil.applyToSheet(edit,this,"合并单元格");
			CellSyncSender.broadcastIntsVectors(this, String.valueOf(')'), getCellIndicesByLayer(),
				getActiveSheetRows(), null);
			FormulaWriter.commitChanges(getAppContext());
		} finally {
			AppContext2.setBusy(false);
		}
		return null;
	}

	@Override
	public boolean unmergeRanges(CellRange[] ranges,boolean removeStyle){
		return unmergeCells(getSelectedCells(),ranges,removeStyle);
	}

	@Override
	public boolean unmergeCells(SheetModel2[] sheets,CellRange[] array,boolean noStyle){
		AppContext2.setBusy(true);
		boolean paused = this.cellStyle.isPaused();
		this.cellStyle.setPaused(false);
    	try {
			if(sheets == null)
				return false;
			CompoundEdit edit = new CompoundEdit();
			CellSyncSender.sendPlainVectors(this, String.valueOf('*'),
				getIndices(sheets), getActiveSheetRows(), null, null);

			removeMergeRegions(sheets, array, noStyle, edit);

			// The change listener is disposed before the edit ends; restoreMergeCells does not do
			// this.
			getChangeListener().dispose();
			edit.end();
			// An edit that recorded nothing returns false, so no undo step, notification or
			// broadcast happens.
			if(edit.isEmpty())
				return false;
			else
				SheetFormulaUtil.applyFormulaUsingArray(getAppContext(),edit,"取消单元格合并",
					document.getTitle(),sheets);
			
			ClipItemFactory.refreshViews(getAppContext());

			CellSyncSender.broadcastIntsVectors(this, String.valueOf('*'),
				getIndices(sheets), getActiveSheetRows(), null);
			FormulaWriter.rollbackChanges(getAppContext());
		} finally {
			this.cellStyle.setPaused(paused);
			AppContext2.setBusy(false);
		}
		return true;
	}

	@Override
	public void removeMergeRegions(SheetModel2[] sheets,CellRange[] array,boolean noStyle,CompoundEdit edit){
		if(sheets == null)
			return;
		for(int i=0; i < sheets.length; i++) {
			SheetModel2 sheet = sheets[i];
			// Sheets without a merge extension get a new manager so that the removal still runs on
			// them.
			MergeRegionManager mc = (MergeRegionManager) sheet.getOperations(2);
			if(mc == null) {
				mc = new MergeRegionManager(sheet);
			}
			mc.removeMergeRects(array, noStyle, edit);
		}
		ClipItemFactory.refreshViews(getAppContext());
	}

	@Override
	public boolean restoreMergeRanges(CellRange[] array,boolean noStyle){
		return restoreMergeCells(getSelectedCells(),array,noStyle);
	}

	@Override
	public boolean restoreMergeCells(SheetModel2[] sheets,CellRange[] array,boolean noStyle){
		AppContext2.setBusy(true);
		boolean paused = this.cellStyle.isPaused();
		this.cellStyle.setPaused(false);
    	try {
			if(sheets == null)
				return false;
			CompoundEdit edit = new CompoundEdit();
			CellSyncSender.sendPlainVectors(this, String.valueOf('*'),
				getIndices(sheets), getActiveSheetRows(), null, null);

			addMergeRegions(sheets, array, noStyle, edit);
			
			edit.end();
			if(edit.isEmpty())
				return false;
			else
				SheetFormulaUtil.applyFormulaUsingArray(getAppContext(),edit,"取消单元格合并",
					document.getTitle(),sheets);
			
			ClipItemFactory.refreshViews(getAppContext());

			CellSyncSender.broadcastIntsVectors(this, String.valueOf('*'),
				getIndices(sheets), getActiveSheetRows(), null);
			FormulaWriter.rollbackChanges(getAppContext());
		} finally {
			this.cellStyle.setPaused(paused);
			AppContext2.setBusy(false);
		}
		return true;
	}

	@Override
	public void addMergeRegions(SheetModel2[] sheets,CellRange[] array,boolean noStyle,CompoundEdit edit){
		if(sheets == null)
			return;
		for(int i=0; i < sheets.length; i++) {
			SheetModel2 sheet = sheets[i];
			MergeRegionManager mc = (MergeRegionManager) sheet.getOperations(2);
			if(mc == null) {
				mc = new MergeRegionManager(sheet);
			}
			mc.addMergeRects(array, noStyle, edit);
		}
		ClipItemFactory.refreshViews(getAppContext());
	}

	@Override
	public int getMaxRows(){
		return getActiveSheet().getMaxRow();
	}

	@Override
	public int getMaxColumns(){
		return getActiveSheet().getMaxColumn();
	}

	public LayoutSettings findOrCreateView(int code)
	{
		int size=0;
		byte b=SheetUtils.getRowLimitType(code);
		int mode;
		if(itemStates!=null){
			LayoutSettings[] views=itemStates;
			size=views.length;
			for(int i = 0; i < size; ++i)
			{
				if(code == views[i].getCode())
				{
					currentIndex=code;
					//同步sheet的当前索引
					if(b == 0)
					{
						int count=items.size();
						while(count --> 0)
							((SheetModel2)items.get(count)).setCurrentIndex(code);
					}
					return views[i];
				}
			}

			// No layout with this code exists yet, so the array grows by one and the new entry
			// goes into the last slot, index size.
			itemStates=new LayoutSettings[size+1];
			System.arraycopy(views, 0, itemStates, 0, size);

			if(b == 0)
			{
				SheetModel2 m=this.getSheetByRegion(code);
				mode=(m == null)?this.getActiveId():m.getIndex();
				// Sheet ids at or above 465537 are replaced by the id of the first sheet in items,
				// so the new layout never points at such an id; this assumes items is not empty.
				if(mode>=465537)
				{
					SheetModel2 baseModel=(items!=null? (SheetModel2)items.get(0):null);
					if(baseModel!=null)
						mode=baseModel.getIndex();
				}
			}
			else
				mode=code;
		}
		else{
			itemStates=new LayoutSettings[1];
			// When there are no layouts yet, a row-limit type of 0 starts in mode 1 and any other
			// type uses the code itself as its mode.
			mode=(b == 0)?1:code;
		}

		itemStates[size]=new LayoutSettings(this);
		itemStates[size].setCode(code);
		itemStates[size].setMode(mode);
		itemStates[size].setValues(new int[]{indexOfSheetById(mode)});
		// Every new layout starts with a ratio of 0.618; setLayoutRatio later changes only the
		// current layout.
		itemStates[size].setRatio(0.618);

		if(b == 0)
		{
			int count=items.size();
			while(count --> 0)
				((SheetModel2)items.get(count)).setCurrentIndex(code);
		}
		else if(b == 10 && dependentItems != null)
		{
			int count=dependentItems.size();
			while(count --> 0)
			{
				SheetModel2 item=(SheetModel2)dependentItems.get(count);
				if(item.getIndex() == code)
				{
                    item.setCurrentIndex(code);
					break;
				}
			}
		}
		setCurrentIndex(code);
		applyLayout();
		return itemStates[size];
	}

    @Override
    public void removeLayout(int code)
    {
    	Object[] viewArr=itemStates;
		if(viewArr==null)
			return;
		int size=viewArr.length;
		if(size==0)
			return;
		int pos=0;
		for(;pos<size;++pos)
		{
			if(code == ((LayoutSettings)viewArr[pos]).getCode())
			{
				// The layout's slot is reset before the entry leaves the array, while its slot can
				// still be read.
				resetLayout(0, ((LayoutSettings)viewArr[pos]).getSlot());
				break;
			}
		}
		if(pos>=size)
			return;
		
		// Removal copies the entries before and after pos into an array one shorter; for example,
		// size 4 and pos 1 keep entries 0, 2 and 3.
		LayoutSettings[] states=new LayoutSettings[size-1];
		System.arraycopy(viewArr, 0, states, 0, pos);
		System.arraycopy(viewArr, pos+1, states, pos, size-pos-1);
		itemStates=states;
        if(items!=null)
		{
			int count=items.size();
			while(count --> 0)
				((SheetModel2)items.get(count)).removeLayoutIndex(code);
        }
    
    }

	private void relinkViews(int[] possible,int value){
		if(itemStates==null)
			return;
		int size=itemStates.length;
		// Each layout whose mode matches any value in possible is moved to value; the inner break
		// stops after the first match per layout.
		for(int i = size-1; i >= 0; i--) {
			int mode =itemStates[i].getMode();
			for(int j = possible.length - 1; j >= 0; j--) {
				if(mode == possible[j]) {
					itemStates[i].setMode(value);
					break;
				}
			}
		}
	}

    @Override
    public void changeLayoutCode(int code,int item){
        Object[] array=itemStates;
		if(array==null)
			return;
		int size=array.length;
		for(int i=0;i<size;i++)
		{
			if(code==((LayoutSettings)array[i]).getCode())
			{
				((LayoutSettings)array[i]).setCode(item);
				// If the renamed layout is the current one, the current index follows it so
				// findCurrentView still finds it.
				if(currentIndex==code)
					setCurrentIndex(item);
				break;
			}
		}

		int count=items.size();
		while(count-->0)
		{
			AttributeTable[] attributes=(AttributeTable[])((SheetModel2)items.get(count)).getAttributeTables();
			// In each sheet only the first attribute table that targets the old code is
			// retargeted.
			for(int j=0;j<attributes.length;j++)
			{
				if(attributes[j].getTargetCode()==code)
				{
					attributes[j].setTargetCode(item);
					break;
				}
			}
		}
    }

    public LayoutSettings[] getViewsFor(SheetModel2 m){
		// Completeness is checked only for sheets with ids below 100000, and its result is not
		// used; the array is returned either way.
		if(itemStates!=null&&m.getIndex() < 100000){
			ensureViewsComplete();
		}
		return itemStates;
	}

    @Override
    public LayoutSettings[] getLayouts(){
    	return itemStates;
    }

    private boolean ensureViewsComplete()
	{
		LayoutSettings views[]=itemStates;
		int size=views.length;
		while(size-- > 0)
		{
			// A null entry stops the check early, because the sheet loop below assumes the layouts
			// are fully built.
			if(views[size] == null)
			{
				return false;
			}
		}

		size=items.size();
		while(size --> 0)
		{
			SheetModel2 item=(SheetModel2)items.get(size);
			//sheet缺少当前视窗的属性表时返回
			if(item!=null&&item.getIndex()>0&&
					this.getAttr(0, 1, 8)!=null
                    && item.getAttributeTable(currentIndex) == null)
            {
				return false;
			}
		}
		return true;
	}

    private LayoutSettings findCurrentView()
	{
		if(itemStates==null)
			return null;
		int size=itemStates.length;
		for(int i=0;i<size;++i)
		{
			if(itemStates[i].getCode()==currentIndex)
				return itemStates[i];
		}

		return null;
    }

    public void replaceView(LayoutSettings view)
    {
		int size=itemStates.length;

		while(size --> 0)
		{
			if(itemStates[size].getCode() == view.getCode())
			{
				// The replacement takes over the old entry's slot so that slot-based lookups keep
				// pointing at the same position.
				view.setSlot(itemStates[size].getSlot());
				itemStates[size]=view;
				break;
			}
		}
		// The loop counts down to -1 only when no layout has the view's code; in that case the
		// view is dropped and the active sheet gets an error code instead.
		if(size<0)
		{
			SheetModel2 activeModel=this.getActiveSheet();
			 if(activeModel!=null)
				activeModel.setErrorCode(0x22000000);
		}
	}

    @Override
    public LayoutSettings findLayout(int code)
	{
		if(code==-1)
			code=currentIndex;
		if(itemStates!=null)
		{
			int size=itemStates.length;
			for(int i=0;i<size;++i)
			{
				if(itemStates[i]!=null&&itemStates[i].getCode()==code)
					return itemStates[i];
			}
			return null;
		}
		else
			return null;
	}

    @Override
    public void setLayoutRatio(double ratio){
        LayoutSettings view=findCurrentView();
		if(view!=null){
			view.setRatio(ratio);
		}
	}

    @Override
    public AppState getAppState(){
		return cellStyle;
	}

	@Override
	public SheetFlags getFormatter(){
		// With settings version 2, a sheet that is attached or locked uses sheetView; every other
		// case builds the style-record adapter once and reuses it.
		if(document!=null&&document.getSettings()!=null&&document.getSettings().getVersion()==2) {
			SheetModel2 sheet = getActiveSheet();
			if(sheet != null && (attached || sheet.isLocked()) )
				return sheetView;
			else {
				if(alternateFormatter == null) {
					alternateFormatter = new StyleRecordAdapter(this, docAttributes);
				}
				return alternateFormatter;
			}
		} else {
			return sheetView;
		}
	}

	public SheetFlags getDefaultFormatter(){
		return sheetView;
	}

	public SheetFlags getAlternateFormatter(){
		if(alternateFormatter == null)
			alternateFormatter = new StyleRecordAdapter(this, docAttributes);
		return alternateFormatter;
	}

    private void initEditorModule(){
		if((stateFlags & 8)!=0)
			return;
		stateFlags|= 8;
		ActionTarget2.refresh(getAppContext());
		int fileVer=cellStyle.getSetting(0);
		// Files with setting below 39 only get an editor here when the first data block has
		// columns; otherwise the whole method stops before the second data block is checked.
		if(fileVer<39){
			if(SheetUtils.getLastColumn(docAttributes, 16)<=0){
				return;
			}
			chartEditor=new ChartEditor(this);
			chartEditor.initialize();
		}
		// A second data block with fewer than two rows means there is nothing to load, so the
		// editor may stay null and the lookup methods fall back to their empty results.
		DoorData model=getDataAt(600007);
		if(SheetUtils.getLastRow(model)<2){
			return;
		}
		if(chartEditor==null)
			chartEditor=new ChartEditor(this);
		// Files with setting below 40 are upgraded before loading; a file at 39 or lower can
		// therefore be both initialized and upgraded in one call.
		if(fileVer<40)
			chartEditor.upgrade();
		chartEditor.load();
	}

    @Override
    public Object getCellValue(int formulaId, int row, int col)
	{
		return getCellValueAt(formulaId, -1, row, col);
	}

	@Override
	public Object getCellValueAt(int formulaId, int index, int row, int col)
	{
		// Without an editor, lookups return the empty result, four empty names, null arrays or -1
		// instead of creating one.
		if(chartEditor == null)
			return CellStyleHelper.EMPTY_RESULT;
		return chartEditor.getValue(formulaId, index, row, col);
	}

	@Override
	public SheetFormulaHelper getSheetHelper()
	{
		return chartEditor;
	}

	@Override
	public SheetFormulaHelper getOrCreateSheetHelper()
	{
		if(chartEditor == null)
			chartEditor = new ChartEditor(this);
		return chartEditor;
	}

	@Override
	public int resolveNameOf(String actualName, String givenName, String name, String index)
	{
		 if(chartEditor == null)
			 chartEditor = new ChartEditor(this);
		 return chartEditor.resolve(getAppContext(), actualName, givenName, name, index);
	}

	@Override
	public String[] getNamesFor(int index)
	{
		if(chartEditor == null)
			return new String[] {"", "", "", ""};
		return chartEditor.getNames(index);
	}

    @Override
    public boolean containsItem(SpreadsheetView item, SheetModel2 m)
	{
        return (chartEditor!=null? chartEditor.contains(item,m):false);
	}

	@Override
	public void setItemVisible(SpreadsheetView item, boolean visible)
	{
		if(chartEditor != null)
			chartEditor.setItemVisible(item, visible);
	}

    @Override
    public void closeHelper()
    {
        if(chartEditor!=null)
        {
        	// The editor is closed and reset but the field keeps its reference, so later calls
        	// reuse the same object.
        	chartEditor.close();
            chartEditor.reset();
        }
    }

    @Override
    public Object[][] getCellValues(int formulaId, int startRow, int endRow, int startCol, int endCol)
	{
		if(chartEditor == null)
			return null;
		return chartEditor.getValues(formulaId, startRow, endRow, startCol, endCol);
	}

	@Override
	public RangeIterator getRangeIterator(int formulaId, int startRow, int endRow, int startCol, int endCol)
	{
		return getRangeIteratorAt(formulaId, -1, -1, startRow, endRow, startCol, endCol);
	}

	@Override
	public RangeIterator getRangeIteratorAt(int formulaId, int index, int oriRow, int startRow, int endRow, int startCol, int endCol){
		if(chartEditor == null)
			return null;
		return chartEditor.getRange(formulaId, index, oriRow, startRow, endRow, startCol, endCol);
	}

	@Override
	public int getRangeIndex(int row, int col)
	{
		if(chartEditor == null)
			return -1;
		return chartEditor.getRangeIndex(row, col);
	}
}
