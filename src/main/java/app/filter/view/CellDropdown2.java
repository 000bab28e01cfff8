/*
 * Places the small arrow button drawn in a sheet cell, opens or closes the list popup it controls,
 * and writes the chosen entry into the active cell. Each constructor and setPosition stores the
 * cell and calls layoutPopup, which sizes the FilterButton2 from the row height and positions it
 * with computeX and computeY; paintCell repeats that layout before every paint. Mouse events pass
 * protection checks in handleMouseWithList before reaching the button. toggleDropdown loads the
 * entries, three Vector elements per entry, and opens a ChartHost near the cell's lower corner.
 * setCellValue then copies a source cell or stores the picked value as one undoable edit, followed
 * by recalculation and refresh.
 */
package app.filter.view;

import game.commonkit.SheetFormulaUtil;
import game.commonkit.SheetUtils;
import emo.doors.CellRange;
import emo.ebeans.EMenuSelectionManager;
import emo.ebeans.UIConstants;
import emo.interfaces.spreadsheet.ChangeListener2;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SheetViewport;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;
import emo.system.MessageBox;

import app.attrs.RowSpanElement;
import app.doc.util.TextEditor;
import app.format2.CellStyle2;
import app.format2.PictureObject;
import app.hyperlink.dialog.WrappedObject;
import app.doc.model.CellRef;
import app.dropdown.FormulaBar;
import app.sheet.calc.RecalcController;
import app.sheet.drawing.RangeEditor;
import app.sheet.edit.ProtectionHandler;
import app.sheet.edit.SheetUtil;
import app.sheet.edit2.DoorStateCache;
import app.sheet.edit2.fill.FillRange;
import app.sheet.format.PictureInserter;
import app.filter.dialog.ChartHost;
import app.sheet.filter.input.RangeHelper;
import formula.eval.FunctionCalculator;
import app.range.model.Layout;
import app.pivot.SheetInteractions;
import app.sheet.render.SheetRefresher;
import app.sheet.subtotal.AutoFilter;
import app.text.layout.CellEditor2;
import app.sheet.view.SheetView;
import sheet.edit.CompoundEdit;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.TreeMap;
import java.util.Vector;

public class CellDropdown2 {

    private static final int margin = UIConstants.DPIAdjust(14);
    int rowIndex; //行号
    int colIndex; //列号
    FilterButton2 popupView; //显示的箭头按钮
    protected boolean active;
    protected Layout host;
    private int itemHeight;
    /**
     * 选中项行
     */
    int selectedRow = -1;
    private FillRange editorState;
    protected Vector items; //自动下拉项，每三个元素为一项
    private int[] itemCodes;
    /**
     * Becomes true once applyZoom receives a non-null RangeLayout. In that mode the button size is
     * also capped by computeCellHeight, computeX keeps the button inside the cell, and
     * toggleDropdown skips loading list items.
     */
    protected boolean hasCustomList;
    protected int itemCount;
    /**
     * Overwritten with sheet.getZoom() on every layoutPopup, so a value set by applyZoom lasts
     * only until the next layout or paint.
     */
    private float scale;
    private float baseScale;
    private int pendingIndex = -1;
    private int pendingCol = -1;
    private SheetView sheet;
    /**
     * When false, paintCell neither lays out nor draws the button.
     */
    boolean shown = true;
    RangeLayout parent;
    /**
     * The open list window, or null when closed; isPopupVisible needs it non-null and visible.
     */
    private ChartHost popup;
    /**
     * Column after which computeX starts scanning for a later column with non-zero extent; only
     * the single-column path of computeCellHeight assigns it.
     */
    private int lastColumn;
    AutoFilter listModel;
    private boolean dirty;
    private int[] widths;
    private Color[] colors;
    private String[] labels;
    private int maxRows;
    /**
     * When false, layoutPopup only ever moves the button to a larger x, and the RangeLayout
     * constructor also turns on noScroll.
     */
    private boolean autoSize = true;
    /**
     * For a spanning cell range, makes computeCellHeight add up every column of the range up to
     * parent.endCol instead of using the first column alone.
     */
    private boolean noScroll;
    private int columnSpan;
    TreeMap cellMap;
    private boolean editing = false;
    private int focusIndex = -1;
    private Object[] values;

    /**
     * Leaves rowIndex and colIndex at 0. sheet must be assigned before layoutPopup because the
     * layout reads it.
     */
    CellDropdown2(SheetView sheet) {
        this.popupView = new FilterButton2(sheet.getAppContext(), this);
        this.sheet = sheet;
        this.layoutPopup(sheet.getActiveSheet());
    }

    /**
     * 1. 创建自动下拉框的视图.
     * 2. 设置自动下拉框的起作用的单元格位置以及布局
     * @param sheet
     *            SheetView
     * @param rowIndex
     *            int
     * @param colIndex
     *            int
     * @param editing
     *            boolean
     */
    public CellDropdown2(SheetView sheet, int rowIndex, int colIndex, boolean editing) {
        this.rowIndex = rowIndex;
        this.colIndex = colIndex;
        this.popupView = new FilterButton2(sheet.getAppContext(), this, editing);
        this.sheet = sheet;
        this.layoutPopup(sheet.getActiveSheet());
    }


    public CellDropdown2(RangeLayout parent, SheetView sheet, int rowIndex,
                         int colIndex, boolean autoSize) {
        // parent, autoSize and noScroll are assigned before layoutPopup because the layout reads
        // them. With autoSize false, computeX runs, and computeCellHeight may cap a spanning range
        // at parent.endCol.
        this.parent = parent;
        this.rowIndex = rowIndex;
        this.colIndex = colIndex;
        this.popupView = new FilterButton2(sheet.getAppContext(), this);
        this.sheet = sheet;
        this.autoSize = autoSize;
        if(!autoSize){
            this.noScroll = true;
        }
        this.layoutPopup(sheet.getActiveSheet());
    }
    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setWidths(int[] widths) {
        this.widths = widths;
    }

    public int[] getWidths() {
        return widths;
    }

    public void setColors(Color[] colors) {
        this.colors = colors;
    }

    public Color[] getColors() {
        return colors;
    }

    public String[] getLabels() {
        return labels;
    }

    public void setLabels(String[] labels) {
        this.labels = labels;
    }

    public void setMaxRows(int maxRows) {
        this.maxRows = maxRows;
    }

    public int getMaxRows() {
        return maxRows;
    }

    public boolean isAutoSize() {
        return autoSize;
    }

    public void setAutoSize(boolean autoSize) {
        this.autoSize = autoSize;
    }

    /**
     * 返回该自动下拉框所使用的按钮视图
     * @return FilterButton2
     */
    public FilterButton2 getView() {
        return this.popupView;
    }

    /**
     * 设置自动下拉框的起作用的单元格位置以及布局
     * @param rowIndex int
     * @param colIndex int
     */
    public void setPosition(int rowIndex, int colIndex) {
        // Relayouts at once with sheet.getActiveSheet() as the row argument, which computeX and
        // computeY forward to the sheet.
        this.rowIndex = rowIndex;
        this.colIndex = colIndex;
        this.layoutPopup(this.sheet.getActiveSheet());
    }

    public void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
    }

    public int getItemHeight() {
        return this.itemHeight;
    }

    public void setSelectedRow(int selectedRow) {
        this.selectedRow = selectedRow;
    }

    public void setEditorState(FillRange editorState) {
        this.editorState = editorState;
    }

    public FillRange getEditorState() {
        return this.editorState;
    }

    public void setListModel(AutoFilter listModel) {
        this.listModel = listModel;
    }

    public void setPendingIndex(int pendingIndex) {
        this.pendingIndex = pendingIndex;
    }

    public int getPendingIndex() {
        return this.pendingIndex;
    }

    public void setPendingCol(int pendingCol) {
        this.pendingCol = pendingCol;
    }

    public int getPendingCol() {
        return this.pendingCol;
    }

    public void setItems(Vector items) {
        this.items = items;
        // Unlike toggleDropdown, which divides by three, this stores the raw element count.
        this.itemCount = items.size();
    }

    public Vector getItems() {
        return this.items;
    }

    /**
     * 设置自动下拉列表项的整数数组
     * @param codes int[]
     */
    public void setItemCodes(int[] codes) {
        this.itemCodes = codes;
    }

    public int[] getItemCodes() {
        return this.itemCodes;
    }

    /**
     * @return the host
     */
    public Layout getHost() {
        return host;
    }

    /**
     * @param host the host to set
     */
    void setHost(Layout host) {
        this.host = host;
    }


    void setActive(boolean active){
        this.active = active;
    }

    public SheetView getSheet() {
        return this.sheet;
    }

    public void setSheet(SheetView sheet) {
        this.sheet = sheet;
    }

    public int getRowIndex() {
        return this.rowIndex;
    }

    public int getColIndex() {
        return this.colIndex;
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    /**
     * 应用缩放比例
     */
    protected void applyZoom(float scale, RangeLayout parent) {
        // A scale below 1 is raised to 1 unless the view mode is 1.
        if (scale < 1 && 
        		this.sheet.getAppContext().getViewMode()!=1)
            scale = 1;
        this.scale = scale;

        // A non-null parent switches the dropdown into custom-list mode.
        this.hasCustomList = parent != null;
        this.parent = parent;
    }

    private void layoutPopup(int row) {
        // height is the pixel height of rowIndex. The button never exceeds it, so a short row gets
        // a smaller button.
        int height = getRowHeight();
        this.scale = this.sheet.getZoom();
        //将箭头按钮的最大高度限制为16
        int size = Math.min(UIConstants.DPIAdjust(16), height);
        if(this.hasCustomList){
            // Example: a row of 20 gives a cap of 16, and a computeCellHeight of 12 then brings
            // size down to 12.
            size = Math.min(size, this.computeCellHeight());
        }
        // size is stored before computeX and computeY run, because both subtract popupView.size
        // from the cell edge.
        this.popupView.size = size;
        int x = 0;
        if(!autoSize){
            x = computeX(row);
        }
        if(autoSize){
            this.popupView.setPosition(computeX(row), computeY(row), size);
        }else{
            // Without autoSize the button moves only when the new x is greater than its current
            // left, so it never shifts back to the left.
            if(x > this.popupView.left){
                this.popupView.setPosition(x, computeY(row), size);
            }
        }
    }

    /**
     * 获取 CellDropdown2 的缩放比例
     * @return
     */
    protected float getScale() {
        return this.scale;
    }

    /**
     * 返回 popupView 的height大小
     */
    public int getMinHeight() {
        return this.popupView.size;
    }

   
    /**
     * Takes the cell's extent from getRowHeightPixels, indexed by column. A spanning range is
     * looked up only for an empty cell or for a style that spans cells. Example: colIndex 2, a
     * range ending at column 5 and parent.endCol 4 sum the values for columns 2, 3 and 4.
     */
    public int computeCellHeight(){
        SheetModel2 target = this.sheet.getEditTarget();
        Object value = FunctionCalculator.unwrapValue(target.getCellObject(this.rowIndex,this.colIndex));
        CellStyle2 style = target.getCellStyle(this.rowIndex, this.colIndex);
        CellRange range = null;
        if(value == null || (style != null && style.spansCells())){
            range = target.getRangeAt(this.rowIndex, this.colIndex);
        }

        // The summed path needs noScroll and a non-null parent, and it leaves lastColumn
        // unchanged.
        if(range != null && this.noScroll){
            int endCol = range.getEndColumn();
            if(endCol > parent.endCol){
                endCol = parent.endCol;
            }
            int h = 0;
            for(int i = colIndex; i <= endCol; i++){
                h += this.sheet.getRowHeightPixels(i);
            }
            return h;
        }
        // Records the column so that computeX scans only the columns after it.
        this.lastColumn = this.colIndex;
        return this.sheet.getRowHeightPixels(this.colIndex);
    }

    /**
     * 获取所在行的行高
     */
    public int  getRowHeight() {
        int rowHeight = this.sheet.getRowPixels(rowIndex);//行高
        return rowHeight;
    }

    /**
     * 计算自动下拉框的x值
     */
    public int computeX(int row) {
        // x starts at the cell's leading screen coordinate plus its extent from computeCellHeight,
        // which gives the cell's far edge.
        int x = sheet.computeRowScreenY(row,colIndex,false) + computeCellHeight();
        if(!this.hasCustomList){
            // 后面还有可见列时，按钮放在单元格右侧之外
            for(int i = this.lastColumn + 1; i <= 16383; i++){
                float height = sheet.getRowHeightPrecise(i);
                if(height != 0){
                    return x;
                }
            }
        }
        // Reached when no later column has extent, or in custom-list mode; the button is pulled
        // inside the edge. Example with size 16 and DPIAdjust(2) equal to 2: an edge at 300 gives
        // 282.
        return x - this.popupView.size - UIConstants.DPIAdjust(2);
    }



    /**
     * 计算自动下拉框的y值
     */
    public int computeY(int row) {
        // Starts at the cell's top on screen for the pane, then bottom-aligns the button with the
        // same gap. Example: top 100, row height 20, size 16 and a gap of 2 give 102.
        int y = sheet.computeColumnScreenX(row,rowIndex,false);
        y = y+getRowHeight() - this.popupView.size - UIConstants.DPIAdjust(2);
        return y;
    }

    /**
     * 显示或隐藏下拉列表
     */
    public void showList(boolean showList, boolean cell) {
        // Uses marks 0, 0, which matter only when cell is false.
        showListAt(showList, cell, 0, 0);
    }

    void showListAt(boolean showList, boolean cell, int rowMark, int colMark) {
        toggleDropdown(showList, cell, rowMark, colMark,null,null);
    }

    /**
     * model and items, when given, replace the data-validation lookup for the list entries.
     */
    void toggleDropdown(boolean showList, boolean cell, int rowMark, int colMark, AutoFilter model, Vector items){
        SpreadsheetView spreadsheetView = this.getSheet().getSheet();
        // While a sheet is opening with the initOpen1 attribute set, nothing opens or closes, and
        // the popup tracker is left untouched.
        if(spreadsheetView.isOpening() && spreadsheetView.getEnvironment().getAttribute("initOpen1") != null) return;
        if (showList) {
            int row = 0;
            // When cell is true the pane comes from the grid index; otherwise it is found from
            // rowMark and colMark.
            if (cell) {
                row = this.sheet.getGridIndex();
            } else {
                row = SheetUtil.getPaneIndex(this.sheet, false, rowMark, colMark);
            }
            if (!this.hasCustomList) {
                SheetModel2 target = this.getSheet().getEditTarget();
                int editRow = target.getActiveRow();
                int editColumn = target.getActiveColumn();
                // The busy state is held only while the items are loaded.
                AppContext2.setBusy(true);
                if(model != null){ //若给定了 AutoFilter 对象，则以给定的集合为显示的列表信息。
                    this.items = items;
                }else if(items != null){ //若给定了 Vector 类型参数，则以给定的集合为显示的列表信息。
                    this.items = items;
                }else{
                    // Without a supplied list, entries come from the active cell's data
                    // validation. The cell range from the RangeEditor returned by getOperations(6)
                    // is passed along when that editor exists.
                    RangeEditor de = (RangeEditor)target.getOperations(6);
                    this.items = DataValidation.getListItems(target, editRow, editColumn,
                            de != null ? de.getCellAt(editRow, editColumn) : null);
                }
                if (this.items == null){
                    this.items = new Vector();
                }
                // An empty list gets one placeholder entry, an empty string and two nulls, so the
                // popup has at least one row and itemCount becomes 1.
                if (this.items.size() == 0) {
                    this.items.addElement("");
                    this.items.addElement(null);
                    this.items.addElement(null);
                }
                this.itemCount = this.items.size() / 3;
                AppContext2.setBusy(false);
            }
            // Without autoSize, the popup for a spanning cell aligns with the range's end column,
            // capped at parent.endCol.
            int cellColumn = this.colIndex;
            CellRange range = this.sheet.getCellAt(rowIndex, this.colIndex);
            if(range != null && !this.autoSize){
                cellColumn = range.getEndColumn();
                if(cellColumn > parent.endCol){
                    cellColumn = parent.endCol;
                }
            }
            // rowHeight holds the screen coordinate of cellColumn in this pane. In a mirrored
            // sheet x is measured from the view's right side; otherwise the column extent is added
            // to reach its far edge.
            int rowHeight = this.sheet.computeRowScreenY(row, cellColumn, true);
            int x ;
            if (this.sheet.isMirrored()){
                x = this.sheet.getWidth() - rowHeight;
            }else {
                x = rowHeight + this.sheet.getRowHeightPixels(cellColumn);
            }
            int y = 0;
            SheetModel2[] targets = this.sheet.getSheet().getSelectedCells();
            // With more than one selected sheet nothing opens, and the popup tracker is not
            // updated.
            if (targets != null && targets.length > 1) return;
            // y is the bottom edge of rowIndex on screen.
            y = this.sheet.computeColumnScreenX(row, this.rowIndex, true) +  this.sheet.getRowPixels(this.rowIndex);
            int popWidth = this.popupView.size +  UIConstants.DPIAdjust(2);
            // Any active panel is disposed first, so the new list is the only panel showing.
            ChangeListener2 panel = this.sheet.getSheet().getActivePanel();
            if(panel != null) panel.dispose();
            // popWidth is the button size plus a small gap; the popup is offset from the corner
            // found above by that amount on both axes.
            this.popup = new ChartHost(this, this.sheet, x - popWidth, y -popWidth, popWidth);
            this.popup.show(null, 0, 0);
        } else {
            // Closing clears the menu selection, closes and forgets the popup, and gives focus
            // back to the sheet.
            EMenuSelectionManager.clearPath();
            if(this.popup != null) this.popup.close();
            this.popup = null;
            this.sheet.requestFocus();
        }
        // The tracker records the new open or closed state after either branch.
        if(showList)
            this.sheet.getPopupTracker().popupOpened();
        else this.sheet.getPopupTracker().setPopupOpen(false);
    }

    /**
     * 检查下拉列表是否显示.
     * @return boolean
     */
    public boolean isPopupVisible() {
        if (popup != null && popup.isVisible()) {
            return true;
        }
        return false;
    }


    /**
     * Never narrower than 70 times the scale. Example: at scale 1.5, an extent of 60 yields 105.
     */
    protected int getMinWidth() {
        int width = computeCellHeight();
        return Math.max(width, (int) (this.getScale() * 70.0F));
    }

    /**
     * Rebinds to the painting view and recomputes the layout for pane row on every paint, so the
     * button follows scrolling and zoom. Drawing is skipped when the button lies outside the clip.
     */
    public void paintCell(Graphics g, SheetView sheet, int row) {
        if(!this.shown){
            return;
        }
        this.sheet = sheet;
        this.layoutPopup(row);
        Rectangle r = this.getBounds();
        if (g.getClipBounds().intersects(r)){
            this.popupView.paint(g);
        }
    }

    /**
     * @param shown the shown to set
     */
    public void setShown(boolean shown) {
        this.shown = shown;
    }

    /**
     * @return the shown
     */
    public boolean isShown() {
        return shown;
    }

    public boolean handleMouse(MouseEvent event, int x, int y){
        // Passes no list model, so the button's own handleMouse is used.
        return handleMouseWithList(event,x,y,null,null);
    }

    public boolean handleMouseWithList(MouseEvent event, int x, int y, AutoFilter listModel, Vector items){

        // A press while the instant input bar is open first commits the edit. If the bar stays
        // open, the press is consumed here.
        if(event.getID() == MouseEvent.MOUSE_PRESSED && sheet.hasInstantBarOpen()) {
            sheet.commitEdit();
            if(sheet.hasInstantBarOpen())
                return true;
        }
        SheetModel2 target = this.sheet.getEditTarget();
        boolean protect = target.isShapeSelected();
        int protectFlag = target.getProtectionFlags();
        // Under protection, returning true consumes the event so the button does not react.
        if(protect){
            if(this.hasCustomList){
                // In custom-list mode the event goes through only when bit 0x800 of the protection
                // flags is set.
                if((protectFlag & 0x800) == 0){
                    return true;
                }
            }else {
                int row = target.getActiveRow();
                int column = target.getActiveColumn();
                CellStyle2 style = target.getCellStyle(row, column);
                // Otherwise a locked active cell blocks the button, unless the ProtectionHandler
                // finds a range covering it.
                if(style != null && style.locked){
                    ProtectionHandler de = (ProtectionHandler) target.getOperations(0);
                    if(de == null || de.findRangesAt(target, row, column, false) == null){
                        return true;
                    }
                }
            }
        }
        // A supplied list model goes to processMouseEvent together with items.
        if(listModel != null){
            return this.popupView.processMouseEvent(event, x, y, listModel, items);
        }else{
            return this.popupView.handleMouse(event, x, y);
        }
    }

    /**
     * 在点了自动下拉框后 按照添加的文本进行设置单元格的数据
     * @param item Object
     * @param row Object
     * @param column Object
     */
    protected void setCellValue(Object item, Object row, Object column) {
        // Writes to the active cell of the active sheet, not to rowIndex and colIndex.
        SpreadsheetView gc = this.getSheet().getSheet();
        SheetModel2 target = gc.getActiveSheet();
        int rows = target.getActiveRow();//获取行
        int cols = target.getActiveColumn();//获取列

        Object defineValue = null;
        // Each guard below returns without changing anything; the pivot and read-only cases also
        // show a message.
        if(!DoorStateCache.checkEntryMove(gc.getDocument().getId(), gc.getUserId(), target.getIndex(), rows, cols, rows, cols)){
            return;
        }
        if(SheetInteractions.findPivot(target, rows, cols) != null){
            MessageBox.show("w10941");
            return;
        }
        if(target.isReadOnlyCell(rows, cols)){
            MessageBox.show("w11392");
            return;
        }
        // For a locked cell under protection, a null from findRangesAt shows the read-only
        // message, and a first element of -1 returns silently.
        if(target.isShapeSelected()){
            CellStyle2 style = target.getCellStyle(rows, cols);
            if(style != null && style.locked) { //<锁定>
                ProtectionHandler de = (ProtectionHandler) target.getOperations(0);
                Vector matchRows = de != null ? de.findRangesAt(target, rows, cols, true) : null;
                if(matchRows == null){
                    MessageBox.show("w11392");
                    return ;
                }
                if((Integer)matchRows.get(0) == -1){
                    return;
                }
            }
        }
        // The style is cloned, so the number-format changes below are made on the copy that is
        // then written with the edit.
        CellStyle2 cellStyle = target.getCellStyle(rows, cols);
        if(cellStyle != null){
            cellStyle = (CellStyle2) cellStyle.clone();
        }
        CompoundEdit edit = new CompoundEdit();
        // When row and column are given, the value is taken from that source cell and item is
        // ignored.
        if(row != null && column != null){//取源单元格的数据
            int curRow = -1, curColumn = -1;
            try{
                curRow = ((Integer) row).intValue();
                curColumn = ((Integer) column).intValue();
            }catch(NumberFormatException ex){
                return;
            }
            SheetModel2 dataTarget = target;
            // When DataValidation.lastTargetSheet is set, the source cell is read from that sheet
            // rather than from the target.
            if (DataValidation.lastTargetSheet != null) {
                dataTarget = DataValidation.lastTargetSheet;
            }
            Object item2 = dataTarget.getCellObject(curRow, curColumn);//源单元格对象
            // Wrappers are peeled off first. A RowSpanElement is then cloned against both sheets'
            // models, and any other value passes through SheetUtils.deepCopy.
            if(item2 instanceof WrappedObject){
                item2 = ((WrappedObject)item2).getValue();
            }
            if(item2 instanceof SheetStorage){
                item2 = ((SheetStorage)item2).getPayload();
            }
            if(item2 instanceof RowSpanElement){
                item2 = ((RowSpanElement)item2).clone(dataTarget.getModelRef(), -1,
                        target.getModelRef(),//目标sheet model
                        -1, 0);
            }else{
                item2 = SheetUtils.deepCopy(item2);
            }
            // A picture resets the target cell's image format, depending on whether the picture
            // mode preference equals 1.
            if(item2 instanceof PictureObject){
                PictureInserter.resetImageFormat(target, rows, cols, target.getOwnerView()
                        .getEnvironment().getPreferences().getPictureMode() == 1);
            }
            // SheetViewport values are not carried over; the cell is set to null instead.
            if(item2 instanceof SheetViewport){
                item2 = null;
            }
            SheetModel2[] targets = { target };
            CellRange range = new CellRange(rows, cols, rows, cols);
            CellRange[] ranges = { range };
            // The undoable set is bracketed by value action 25, fired with true before and false
            // after.
            gc.fireValueActionOnCells(targets, ranges, item2, 25, true, null);
            target.setCellWithUndo(rows, cols, item2, edit); // 保存下拉框的值
            gc.fireValueActionOnCells(targets, ranges, item2, 25, false, null);
        }else{
            // A string is converted through RangeHelper.evaluateAt. If the instant bar is open,
            // its text is also replaced so typing can continue.
            if (item instanceof String) {
                defineValue = RangeHelper.evaluateAt(target, rows, cols,(String)item);
                if(sheet.hasInstantBarOpen()) {//设置继续输入状态
                    CellEditor2 ce = (CellEditor2) sheet.getActiveEditor();
                    TextEditor tv = ce.getView();
                    if(tv != null) {
                        // The replaced span runs from the editor key offset to the last character.
                        // Example: offset 4 with text "abc" replaces 4 through 6, and the caret
                        // ends up after the new text.
                        long offset = ce.getKey();
                        long endPos = offset + tv.getText().length() - 1;
                        CellRef sel = tv.getInputAttributes();
                        tv.beginUpdate();
                        tv.replaceRange(defineValue.toString(), offset,endPos,sel);
                        tv.endUpdate();
                        tv.getCaret().setPosition(offset + defineValue.toString().length());
                        tv.setEditName("键入");
                    }
                }
            } else if (item instanceof Double || item instanceof Long || item instanceof SheetStorage) {
                defineValue = item;
                if(cellStyle == null){
                    cellStyle = new CellStyle2(target);
                }
                cellStyle.numberFormatSet = true;
                cellStyle.numberFormatType = 0;
                cellStyle.numberFormat = "General";
            }
            // Any other item type leaves defineValue null, so the cell is cleared.
            SheetModel2[] targets = { target };
            CellRange range = new CellRange(rows, cols, rows, cols);
            CellRange[] ranges = { range };
            gc.fireValueActionOnCells(targets, ranges, defineValue, 25, true, null);
            target.setCellWithUndo(rows, cols, defineValue, edit); // 保存下拉框的值
            // The cloned or new style is written in the same edit. This also happens for strings
            // when the cell already had a style.
            if(cellStyle != null){
                target.setRangeStyle(rows, cols, rows, cols, cellStyle, edit);
            }
            gc.fireValueActionOnCells(targets, ranges, defineValue, 25, false, null);
        }

        // The compound edit is closed and passed to applyToSheet under the name 选择序列. The cell is
        // then recalculated and repainted, and the formula bar text for it is set to empty.
        edit.end();
        SheetFormulaUtil.applyToSheet(edit, gc, "选择序列");
        RecalcController.applyRect(gc, target, rows, cols, rows, cols);
        SheetRefresher.refreshCells(rows, cols, 1, 1, target);
        ((FormulaBar) this.sheet.getAppContext().formulaBar)
                .setCellText(rows, cols, "");
    }

    public boolean hitTest(int x, int y) {
        // Finds the pane under the point and tests it only when getRowPixels for that pane index
        // is at most rowIndex. The test first relayouts the button for that pane, so hitTest also
        // moves it.
        int row = SheetUtil.getPaneIndex(this.sheet, false, x, y);
        int rowHeight = this.sheet.getRowPixels(row);
        if(rowHeight <= this.rowIndex){
            this.layoutPopup(row);
            return this.popupView.contains(x, y);
        }
        return false;
    }

    public Rectangle getBounds() {
        // The button's live bounds, which every layout updates.
        return this.popupView.bounds;
    }

    public int getColumnSpan() {
        return this.columnSpan;
    }

    public void setColumnSpan(int span) {
        this.columnSpan = span;
    }

    public void setCellMap(TreeMap cellMap) {
        this.cellMap = cellMap;
    }

    public Object[] getValues() {
        return this.values;
    }

    public void setValues(Object[] values) {
        this.values = values;
    }

    public TreeMap getCellMap() {
        return this.cellMap;
    }

    public boolean isEditing() {
        return this.editing;
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
    }

    public int getFocusIndex() {
        return this.focusIndex;
    }

    public void setFocusIndex(int focusIndex) {
        this.focusIndex = focusIndex;
    }

    public void setParentValue(int value) {
        // Both methods require parent, which only the RangeLayout constructor and applyZoom
        // assign.
        this.parent.setDisplayMode(value);
    }

    public int getParentValue() {
        return this.parent.getRefIndex();
    }
}
