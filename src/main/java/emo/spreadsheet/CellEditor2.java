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
import emo.doors.TemplateHelper;
import emo.doors.WorkbookDocument;
import emo.ebeans.UIConstants;
import emo.file.print.PrintSettings;
import emo.interfaces.spreadsheet.ChangeListener2;
import emo.interfaces.spreadsheet.SheetFactory;
import emo.interfaces.spreadsheet.SheetModel;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.interfaces.spreadsheet.StyleRegistry;
import emo.interfaces.spreadsheet.Updatable;
import emo.system.AppContext2;
import emo.system.MessageBox;

import app.attrs.a3;
import app.sheet.calc.RecalcController;
import formula.eval.CellDrawing;
import formula.eval.PasteHelper;
import app.sheet.edit2.AutoFillListener;
import g.a4.cells.SheetEditHandler;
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

public class CellEditor2 extends SheetModelBase
        implements Disposable, SpreadsheetView, Runnable {
    Thread renderThread;
    private SheetModel sheetHelper;
    Document2 document;
    private DoorData docAttributes;
    public StyleRegistry sheetView;
    public StyleRegistry alternateFormatter;
    private Vector items = new Vector(0, 1);

    private IntObjectTable sparseCells;

    private Vector dependentItems;
    private SheetModel2 activeCell;
    private LayoutSettings[] itemStates;

    public CellStyle2 baseStyle;

    public boolean loaded;
    public int activeIndex = -1;

    private CellStyle2 cachedBounds;
    private int[] rowHeights;
    private int[] colWidths;
    private AppState cellStyle;

    public int activeIndex2 = -1;

    public int lastIndex = -1;
    private int activeIndex3;
    private int currentIndex;
    private boolean readOnly;
    private Vector namedItems;
    private Vector dirtyCells;
    private short flags;
    private int counter;
    private byte stateFlags;
    private int contextId = -1;

    private int mode;
    private PrintSettings printer;
    private a3 calc;
    private String title;
    private FormatHelper chartEditor;
    private boolean fullRecalc;
    private SheetFactory factory;
    private ChangeListener2 adapter;
    private Updatable callback;

    private Object pendingValue;
    private boolean dirty9;
    private Vector pendingList = new Vector();
    boolean busy;
    boolean embedded;
    private Hashtable properties;
    private int version;
    boolean locked = false;
    private boolean attached;
    public transient boolean dirty2;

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
            Vector attrs = arg.getViewList();
            if (attrs == null) {
                attrs = new Vector();
            }

            attrs.add(this);
            arg.setViewList(attrs);
            this.document.addView(this);
            this.cellStyle = this.document.getState();
            this.docAttributes = this.document.getViewData(this.document.indexOfView(this), 0);
        } else {
            this.document.removeView(this);
            this.cellStyle = this.document.getState();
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
            MessageBox.showMessage("w11414");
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
        result.setItemType((byte) 10);
        CellStyle2 styleForNewItem = new CellStyle2(this);
        styleForNewItem.fontNameSet = true;
        styleForNewItem.fontSizeSet = true;
        if (this.baseStyle != null) {
            styleForNewItem.fontName = this.baseStyle.fontName;
            styleForNewItem.fontSize = this.baseStyle.fontSize;
        }

        int lineWidthIndex = this.sheetView.addStyle(styleForNewItem);
        result.setActiveIndex(lineWidthIndex);
        int horizontalIdx = this.activeIndex2;
        int widthIdx = this.lastIndex;
        if (lineWidthIndex != this.activeIndex) {
            horizontalIdx = RowAutoFit.measure(styleForNewItem);
            widthIdx = this.roundUpToEight((int) (this.activeIndex2 * TemplateHelper.lineSpacing));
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
        this.cellStyle.log(new StringBuilder("S0e\u000b").append(DoorsUtil.toCode(so.getSheetId())).append(DoorsUtil.toCode(newId)).toString(), null);
        SheetModel2 newParentItem = (SheetModel2) so.duplicate(this, newId, so.getBook());
        newParentItem.setName("工作表".concat(String.valueOf(newId)));
        if (this.dependentItems == null) {
            this.dependentItems = new Vector();
        }

        if (this != so.getBook()) {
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
        ss.setItemType((byte) 20);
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
                    if (MessageBox.confirm("q51400", this.getDisplayName(), "") == 0) {
                        this.setOptionArray(item.getSheetId(), 212, null);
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

        this.setBusyState(false);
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
        plugin = this.getOptionObject(0, 11, 7);
        if (plugin == null) {
            plugin = this.getOptionObject(0, 11, 6);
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
            Object order_flag = this.getOptionObject(0, 1, 8);
            if (order_flag instanceof Integer) {
                this.currentIndex = (Integer) order_flag;
            } else if (order_flag != null) {
                this.setOptionObject(0, 1, 8, null);
            }

            order_flag = this.getOptionObject(0, 1, 10);
            if (order_flag instanceof Boolean) {
                this.readOnly = (Boolean) order_flag;
            } else if (order_flag != null) {
                this.setOptionObject(0, 1, 10, null);
            }

            this.fullRecalc = this.getOptionObject(600001, 10, 2) == Boolean.TRUE;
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
        obj = this.getOptionObject(0, 1, 2);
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
                this.activeIndex = this.sheetView.addStyle(this.baseStyle);
                this.setOptionValue(0, 1, 2, this.activeIndex);
            }
        }

        ((AttributeStore) this.sheetView).finishSetup();
    }

    private void loadFilters() {
        if (this.getOptionArray(0, 21) != null) {
            new PrintNames(this, true);
        }

    }

    private void loadTables() {
        Object staticCellEditorData = null;
        staticCellEditorData = this.getOptionObject(0, 11, 1);
        if (!(staticCellEditorData instanceof int[])) {
            if (staticCellEditorData != null) {
                this.setOptionObject(0, 11, 1, null);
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
                            this.itemStates[nrIdx].setSheetId(sheet.getSheetId());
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
            tmp[i] = cell.getSheetId();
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

    private void updateView() {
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
        CellStyle2 rawResult = this.resolveStyle(owner, col, row, dest, 10);
        if (rawResult == null) {
            rawResult = this.resolveStyle(owner, col, row, dest, 14);
        }

        if (rawResult != null) {
            if (applyExcStyle) {
                CellStyle2 tmp = rawResult;
                this.resolveStyle(owner, col, row, tmp, 4);
                rawResult = tmp;
            }

            return rawResult;
        } else {
            CellStyle2 entry = this.sheetView.lookupStyle(owner.getFormatAt(col, row));
            CellStyle2 resultDoor;
            if (dest != null) {
                dest.copyFrom(entry);
                if (applyExcStyle) {
                    this.resolveStyle(owner, col, row, dest, 4);
                }

                resultDoor = dest;
            } else {
                if (applyExcStyle) {
                    resultDoor = (CellStyle2) entry.clone();
                    this.resolveStyle(owner, col, row, resultDoor, 4);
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
        int cursorRow = sheet.getCursorRow();
        int cursorCol = sheet.getCursorColumn();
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
        app.getEditLog().record(this.document, sheet.getSheetId(), cursorRow, cursorCol, sd, value);
        Object editor = this.getEntryByCode(25);
        if (editor == null) {
            new SheetEditHandler(this);
        }

        RecalcController.recordEdit(this.getAppContext(), oldValue, this.document.getTitle(), sheet.getSheetId(), cursorRow, cursorCol, sd);
        sheet.invalidateRows(cursorRow, cursorRow, null);
        sheet.setChangeFlags(2L);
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

}
