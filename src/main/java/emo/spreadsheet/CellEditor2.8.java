package emo.spreadsheet;

import app.chart.data.ChartObject;
import app.chart.mouse.ChartMediator;
import app.format2.CellStyle2;
import app.format2.IntList;
import doc.edit.EditController;
import app.macro.support.style.ColorSetter;
import app.sheet.edit2.RefCache;
import app.sheet.model.entry.NameEntry;
import app.sheet.model.format.FormatEditor;
import app.sheet.drawing2.LayoutSettings;
import app.sheet.model.names.NameResolver;
import app.chart.interaction.SheetShapeModel;
import app.sheet.view.SheetView;
import app.layout.RowAutoFit;
import app.table.task.SheetTask;
import sheet.edit.CompoundEdit;
import game.commonkit.ColorUtil;
import game.commonkit.SheetFormulaUtil;
import game.commonkit.SheetUtils;
import emo.doors.CellRange;
import emo.doors.Disposable;
import emo.doors.Document2;
import emo.doors.DoorData;
import emo.doors.IntObjectTable;
import emo.file.print.PrintSettings;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.spreadsheet.SheetFlags;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;

import java.awt.Color;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 工作表文档
 */
public class CellEditor2 extends SheetModelBase implements Disposable, SpreadsheetView, Runnable {

    Document2 document; // client document object

    private DoorData docAttributes; // document attribute list

    public SheetFlags sheetView;

    private Vector items = new Vector<>(0, 1);
    private IntObjectTable cellMap;
    private Vector dependentItems;
    private SheetModel2 activeCell;

    public CellStyle2 baseStyle; // base format
    public boolean loaded;
    public int activeIndex = -1; // base format index

    private CellStyle2 cachedBounds;

    public int activeIndex2 = -1;

    public int lastIndex = -1;

    private int previousIndex;

    private int currentIndex;
    private boolean readOnly;
    private short flags;// 将各种标志都打包到本变量中

    private int counter;
    private int contextId = -1;
    private int mode;

    private PrintSettings printer; // 打印选项

    private FormatEditor chartEditor;

    private Object cachedResult; // cache
    boolean embedded; // 是否嵌入
    private Hashtable properties;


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
    public Object[] getEditorValues(int index) {
        return chartEditor != null ? chartEditor.getValuesAt(index) : null;
    }

    @Override
    public boolean isEditorIdle() {
        return chartEditor == null || chartEditor.isIdle();
    }

    @Override
    public int resolveName(String name) {
        return resolveNameIn(this, null, name);
    }

    @Override
    public int resolveNameIn(SpreadsheetView owner, SheetModel2 scope, String name) {
        NameResolver resolver = NameResolver.getInstance(owner != null ? owner : this);
        NameEntry entry = resolver != null ? resolver.findName(scope, name) : null;
        // When no name entry is found, the raw name is looked up in the workbook table.
        return ((WorkbookTable) sheetView).indexOfName(entry != null ? entry.getName() : name);
    }

    @Override
    public String getNameAt(int inx) {
        return sheetView != null ? ((WorkbookTable) sheetView).getNameAt(inx) : null;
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
        if (counter > 0 || document == null || !document.isActive() || isSuspended()) {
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
                document.fireChanged();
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

        if (document == null || !document.isActive()) {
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
        if (counter > 0 || document == null || !document.isActive()) {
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
        if (counter > 0 || document == null || !document.isActive()) {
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

    public EditController getGraphicAt(int id) {
        SheetModel2 sheet = getSheetById(id);
        if (sheet != null) {
            return sheet.getEditController(); // return the graphic of the current worksheet
        }
        return null;
    }

    public void setGraphicAt(int id, ChartObject g) {
        getSheetById(id).setGraphic(g); // Set the graphic for the current worksheet
    }

    @Override
    public EditController getGraphic(int id) {
        return getGraphicAt(id);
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
    public void setPrinter(PrintSettings printer) {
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
            if (!sheetSelects[i].isProtected()) {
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
            if (!sheetSelects[i].isProtected()) {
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

       this.activeIndex = this.sheetView.getStyleIndex(this.baseStyle);

        setIntAttr(0, 1, 2, this.activeIndex);
        boolean state = isEnabled();
        // Processing is switched off so that queueFlag only collects flags. The finally block
        // restores the earlier state, and if that state was enabled, all queued flags run at once.
        setEnabled(false);

        try {
            ((WorkbookTable) sheetView).reset();

            if (baseStyle.isFontChanged() || baseStyle.isSizeChanged()) {
                ((WorkbookTable) sheetView).clearColumnCache(); // 重置列宽缓存
                computeSizing();

                int unit = items != null ? items.size() : 0;

                for (int i = 0; i < unit; i++) {
                    SheetModel2 sheet = (SheetModel2) items.get(i);

                    // Rows 0 to 1048575 cover every row of the grid. Columns 0 to 16383 are used
                    // in the same way further down.
                    sheet.refreshRows(0, 1048575, edit);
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
            applyRangeAttr(sheet, new CellRange(firstRow, 0, lastRow, 16383), 14, edit);
        }
    }

    @Override
    public void refreshRows(CellStyle2 baseStyle, CompoundEdit edit) {
        boolean state = isEnabled();
        setEnabled(false);

        try {
            ((WorkbookTable) sheetView).reset();

            if (baseStyle.isFontChanged() || baseStyle.isSizeChanged()) {
                ((WorkbookTable) sheetView).clearColumnCache();

                int count = items != null ? items.size() : 0;
                for (int i = 0; i < count; i++) {
                    SheetModel2 sheet = (SheetModel2) items.get(i);
                    sheet.refreshRows(0, 1048575, edit);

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
                mediator = sv.getShapeMediator();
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
        setBooleanAttr(0, 1, 6, flag);
        SheetModel2 sheet = getActiveSheet();
        if (sheet != null) {
            sheet.addFlag(0x0000000002000000L);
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
        setBooleanAttr(0, 1, 10, readOnly);
    }

    @Override
    public boolean isReadOnly() {
        return readOnly;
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
            int ni = ((SheetModel2) items.get(i)).getId();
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
            int ni = ((SheetModel2) dependentItems.get(i)).getId();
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
        return document.getAttributes(id);
    }


    @Override
    public DoorData getDoorDataOf(SheetModel2 sheet) {
        return sheet != null ? sheet.getDoorData() : null;
    }


    @Override
    public void setBooleanAttr(int id, int section, int index, boolean value) {
        setAttr(id, section, index, value ? Boolean.TRUE : Boolean.FALSE);
    }


    @Override
    public void setIntAttr(int id, int section, int index, int value) {
        setAttr(id, section, index, ColorUtil.boxInt(value));
    }


    @Override
    public void setAttr(int id, int section, int index, Object value) {
        if (id == 0) {
            docAttributes.put(section, index, value);
        } else {
            SheetModel2 sheet = getSheetById(id);
            if (sheet != null) {
                sheet.putValue(section, index, value);
            } else {
                getDataAt(id).put(section, index, value);
            }
        }
    }

    @Override
    public Object getAttr(int sheetId, int rowIndex, int columnIndex) {
        if (sheetId == 0) {
            return docAttributes.get(rowIndex, columnIndex);
        }

        SheetModel2 sheet = getSheetById(sheetId);
        if (sheet != null) {
            return sheet.getValue(rowIndex, columnIndex);
        }

        DoorData data = getDataAt(sheetId);
        return data == null ? null : data.get(rowIndex, columnIndex);
    }


    @Override
    public int fillAttrValues(int id, Object[] values) {
        if (id == 0) {
            int index = 101;
            // For the document, values go into the first empty section at or after 101, and that
            // section number is returned.
            while (docAttributes.getCount(index) != 0) {
                ++index;
            }
            setRowValues(id, index, values);
            return index;
        }

        SheetModel2 sheet = getSheetById(id);
        if (sheet != null) {
            return sheet.getValues(values);
        }
        return getDataAt(id).add(values);
    }


    @Override
    public void setRowValues(int id, int section, Object[] values) {
        DoorData data = getDataAt(id);

        int valueCount = values == null ? 0 : values.length;
        int end = data.getCount(section);

        // When the new array is shorter than the stored row, the trailing entries are set to null.
        // A null array clears the whole section.
        if (valueCount < end) {
            for (int i = valueCount; i < end; ++i) {
                data.put(section, i, null);
            }
        }

        for (int i = valueCount - 1; i >= 0; --i) {
            data.put(section, i, values[i]);
        }
    }


    @Override
    public void setValuesAt(int id, int section, Object[] values) {
        if (id == 0) {
            setRowValues(id, section, values);
            return;
        }

        SheetModel2 sheet = getSheetById(id);
        if (sheet != null) {
            sheet.setValues(section, values);
        } else {
            getDataAt(id).putRow(section, values);
        }
    }


    @Override
    public Object[] getValuesAt(int id, int section) {
        DoorData data = getDataAt(id);
        if (data == null) {
            return null;
        }

        // Special sections are copied entry by entry. An empty one gives null instead of an empty
        // array.
        if (isSpecial(id, section)) {
            int end = data.getCount(section);
            if (end <= 0) {
                return null;
            }
            Object[] values = new Object[end];
            for (int i = 0; i < end; ++i) {
                values[i] = data.get(section, i);
            }
            return values;
        }

        return data.getRow(section);
    }


    @Override
    public int getAttrIndexAt(int id, int index) {
        if (id == 0) {
            Object[] values = getValuesAt(docAttributes.getId(), index);
            return fillAttrValues(id, values);
        }

        SheetModel2 sheet = getSheetById(id);
        return sheet != null ? sheet.getAttrIndex(index) : -1;
    }


    @Override
    public void clearAttrAt(int id, int index) {
        if (id == 0) {
            docAttributes.remove(index);
        } else {
            SheetModel2 sheet = getSheetById(id);
            if (sheet != null) {
                sheet.clearAttr(index);
            } else {
                getDataAt(id).remove(index);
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
        marks[1] = new boolean[sheetView.size()];

        int size = items.size();
        for (int i = 0; i < size; ++i) {
            ((SheetModel2) items.get(i)).markPatternFlags(marks);
        }

        return chartEditor.buildPattern(marks[0]);
    }
}
