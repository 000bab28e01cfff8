package emo.spreadsheet;

import emo.chart.control.ChartAccess;
import game.commonkit.DlgUtility;
import emo.doors.Anchored;
import emo.doors.BaseSheet;
import emo.doors.CellRange;
import emo.doors.Disposable;
import emo.doors.DoorData;
import emo.doors.ProxyNode;
import emo.doors.TableData;
import emo.ebeans.UIConstants;
import emo.file.print.PageSetup;
import emo.interfaces.graphics.ShapeModel;
import emo.interfaces.spreadsheet.CellArea;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetService;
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

public class SheetContent extends BaseSheet implements Anchored, Disposable, SheetModel2 {
    public SpreadsheetView sheet;
    private DoorData attributeStore;
    public CellGrid cellTable;
    public int sheetIndex;
    private String name;
    private byte displayMode;
    private byte flags;
    private byte anchorType;
    private int lastEditIndex = -1;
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
    private boolean autoFit = false;
    private Vector customNames;
    private boolean dirtyFlag;
    private RenderSnapshot[] styleArray;
    private byte anchorCode = -1;
    private Vector chartList;

    private CellRange activeObject;
    private Vector filters, columnVector, frames, breaks, insertVector, comments;
    private boolean dirty;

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
        super(sheet.getDocument(), 0, i);
        if (displayMode != 20)
            sheet.getBook().markModified();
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
            this.setFlagged2(sheet.getBook().getSheetList().getCount() > 0);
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
    public void setHelper(CellGrid cellTable) {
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
                    this.cellGroups[i].load();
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
                    this.cellGroups[i].load();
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
        return array != null ? (ShapeAnchor) array.getLayer(array.getCurrentIndex()) : null;
    }

    /**
     * 获取当前数据表中指定的布局区域集合。
     *
     * @return CellRange[] 以数组形式返回布局区域集合。
     */
    @Override
    public CellRange[] getObjects() {
        return this.getObjects(-1);
    }

    /**
     * 获取当前数据表中指定的布局区域集合。
     *
     * @return CellRange[] 以数组形式返回布局区域集合。
     */
    @Override
    public CellRange[] getObjects(int attributeIndex) {
        Vector rects = this.getObjectList(attributeIndex);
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
        return this.getObjectList(-1);
    }

    /**
     * 获取当前数据表中指定的布局区域集合。
     *
     * @return Vector 返回布局索引集合对象。
     */
    @Override
    public Vector getObjectList(int attributeIndex) {
        AttributeTable array = this.getAttributeTable(attributeIndex);
        if (array != null) {
            ShapeAnchor del = (ShapeAnchor) array.getLayer(array.getCurrentIndex());
            return (del != null ? del.getRects() : null);
        }
        return (null);
    }

    /**
     * 获取当前数据表中指定的数据标注区域集合。
     *
     * @return Vector 返回数据标注区域集合。
     */
    @Override
    public Vector getPoints() {
        g.a4.e.h dgl = (g.a4.e.h) this.getExtension(4);
        return dgl != null ? dgl.getRules() : null;
    }

    /**
     * 获取当前数据表中指定的线条范围集合。
     *
     * @return Vector 返回数据标注区域集合。
     */
    @Override
    public Vector getLines() {
        g.a4.g.d dgl = (g.a4.g.d) this.getExtension(6);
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
        return (this.getObjectAt(nBeginRow, nBeginColumn, nEndRow, nEndColumn) != null);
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
    public CellRange getObjectAt(int nBeginRow, int nBeginColumn, int nEndRow, int nEndColumn) {
        g.a4.n.a7 merges = this.getRangeStore(false);
        // Returns null when no range store exists; getRangeStore(false) is called so that the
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


}
