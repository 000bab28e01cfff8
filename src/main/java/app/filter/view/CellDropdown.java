/*
 * Places and drives a per-cell dropdown arrow: layout sizes a FilterButton to the cell and
 * positions it, paint draws the arrow, mouse handlers pass clicks to the button, and openMenu
 * fills a CellListPopup with menu items. Items are kept in a flat Vector read in groups of three,
 * so itemCount is always size / 3. A chosen value goes back through writeCellValue, which writes
 * to the active cell of the active sheet inside one CompoundEdit. That cell is not this dropdown's
 * own column and row. The write then triggers recalculation, repaint and dirty marking. setCell or
 * the constructors must set column and row before layout can place the button.
 */
package app.filter.view;

import game.commonkit.InsertQueue;
import game.commonkit.SheetFormulaUtil;
import game.commonkit.SheetUtils;
import emo.doors.CellRange;
import emo.ebeans.EMenuSelectionManager;
import emo.ebeans.UIConstants;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SheetViewport;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;
import emo.system.MessageBox;

import app.layout.CalcFactory;
import app.attrs.RowSpanElement;
import app.doc.util.TextEditor;
import app.format2.CellStyle2;
import app.format2.PictureObject;
import app.hyperlink.dialog.WrappedObject;
import app.sheet.calc.RecalcController;
import sheet.formula.text.FormulaUtil;
import app.sheet.drawing.RangeEditor;
import app.sheet.edit.ProtectionHandler;
import app.sheet.edit.SheetUtil;
import app.sheet.edit2.DoorStateCache;
import g.a4.n.event.Renderer;
import app.sheet.format.PictureInserter;
import app.pivot.SheetInteractions;
import app.shape.sync.RangeHelper;
import app.sheet.subtotal.AutoFilter;
import app.text.layout.CellEditor2;
import app.sheet.view.SheetView;
import app.doc.model.CellRef;
import sheet.edit.CompoundEdit;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Vector;

/**
 * 单元格下拉菜单类.
 */
public class CellDropdown {

    /**
     * Gap in pixels, scaled by UIConstants.DPIAdjust for the screen DPI.
     */
    final static int margin = UIConstants.DPIAdjust(15);
    int column;
    int row;
    protected boolean selectable;
    protected Renderer cellStyle;
    /**
     * Flat list of items in groups of three values per entry; a group is read as one entry.
     */
    protected Vector menuItems;
    protected boolean hasCallback;
    protected int itemCount;
    FilterButton view;
    /**
     * -1 means no entry is selected.
     */
    int selectedIndex = -1;
    SheetView sheet;
    /**
     * While false, paint draws nothing.
     */
    boolean active = true;
    /**
     * Stays null unless setZoom is given a callback; hasCallback mirrors whether it is set.
     */
    RangeLayout callback;
    private CellListPopup popup;
    float scale;
    /**
     * 缩放相关变量的值.
     */
    private float zoom;

    /**
     * 最高的内容列.
     */
    private int maxRow;
    /**
     * 监听被点的对象.
     */
    AutoFilter listener;
    /**
     * 是否支持多选.
     */
    private boolean multiSelect;

    /**
     * 应用数值时是否按键入方式登记编辑.
     */
    private boolean keepOpen = false;

    /**
     * 返回单元格下拉菜单是否用于多选.
     * 
     * @return 如果用于多选，则返回 <code>true</code>；否则返回 <code>false</code>；
     */
    public boolean isMultiSelect() {
        return this.multiSelect;
    }

    /**
     * Does not set column or row, so they keep their default 0 when the first layout runs.
     */
    CellDropdown(SheetView sheet) {
        this.view = new FilterButton(sheet.getEditController(), this);
        this.sheet = sheet;
        this.layout(sheet.getGridIndex());
    }

    /**
     * 创建单元格下拉菜单对象.
     * 
     * @param sheet
     *            <code>SheetView</code> 对象
     * @param b
     *            是否支持多选，如果创建的对象用于多选，则为 <code>true</code>；否则为 <code>false</code>；
     */
    public CellDropdown(SheetView sheet, int column, int row, boolean b) {
        this.column = column;
        this.row = row;
        // The multi-select flag is passed on to the button as well as stored below.
        this.view = new FilterButton(sheet.getEditController(), this, b);
        this.sheet = sheet;
        this.layout(sheet.getGridIndex());
        this.multiSelect = b;
    }

    /**
     * 创建单元格下拉菜单对象.
     * 
     * @param sheet
     *            <code>SheetView</code> 对象
     */
    public CellDropdown(SheetView sheet, int column, int row) {
        this.column = column;
        this.row = row;
        this.view = new FilterButton(sheet.getEditController(), this);
        this.sheet = sheet;
        this.layout(sheet.getGridIndex());
    }

    public FilterButton getView() {
        return this.view;
    }

    /**
     * 设置单元格坐标.
     */
    public void setCell(int column, int row) {
        this.column = column;
        this.row = row;
        this.layout(sheet.getGridIndex());
    }

    /**
     * 设置单元格下拉菜单选择监听器.
     */
    public void setListener(AutoFilter listener) {
        this.listener = listener;
    }

    /**
     * 设置被选中项.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setMenuItems(Vector menuItems) {
        this.menuItems = menuItems;
        // The list must be non-null; a size that is not a multiple of 3 drops the trailing values,
        // for example 7 values give 2 items.
        this.itemCount = menuItems.size() / 3;
    }

    Renderer getCellStyle() {
        return this.cellStyle;
    }

    void setCellStyle(Renderer style) {
        this.cellStyle = style;
    }


    /**
     * 设置是否可选.
     * 
     * @param selectable
     *            为 <code>true</code> 表示可选.
     */
    void setEditable(boolean selectable) {
        this.selectable = selectable;
    }

    protected SheetView getSheet() {
        return this.sheet;
    }

    protected void setZoom(float zoom, RangeLayout callback) {
        // Zoom below 1.0 is raised to 1.0 unless the context zoom mode is 1; for example 0.75 in
        // mode 0 is stored as 1.0.
        if (zoom < 1.0F && this.sheet.getAppContext().getZoomMode() != 1)
            zoom = 1.0F;
        this.zoom = zoom;
        this.hasCallback = (callback != null);
        this.callback = callback;
    }

    /**
     * Recomputes the button size and bounds for the pane given by coord, and refreshes zoom from
     * the sheet, replacing any value set by setZoom.
     */
    private void layout(int coord) {
        int contentHeight = getContentHeight();
        int columnWidth = getColumnWidth();
        this.zoom = this.sheet.getZoom();
        // The button is at most DPIAdjust(16) pixels and never wider than the column, so a
        // 10-pixel column gives a 10-pixel button.
        int buttonSize = Math.min(UIConstants.DPIAdjust(16), columnWidth);
        if (this.hasCallback)
            buttonSize = Math.min(buttonSize, contentHeight);
        this.view.size = buttonSize;
        // The size is stored on the view first, because computeX and computeY subtract view.size.
        this.view.setBounds(computeX(coord), computeY(coord), buttonSize);
    }

    protected float getZoom() {
        return this.zoom;
    }

    public int getHeight() {
        return this.view.size;
    }

    public int getContentHeight() {
        // For a merged cell, sums the pixel heights from row through the merge's getEndColumn()
        // value, inclusive; otherwise it uses the height of the single row. Either way it updates
        // maxRow.
        CellRange merge = this.sheet.getMergedRange(this.column, this.row);
        if (merge != null) {
            this.maxRow = merge.getEndColumn();
            int h = 0;
            for (int i = this.row; i <= this.maxRow; i++)
                h += this.sheet.getRowHeightPixels(i);
            return h;
        }
        this.maxRow = this.row;
        return this.sheet.getRowHeightPixels(this.row);
    }

    public int getColumnWidth() {
        return this.sheet.getRowPixels(this.column);
    }

    public int computeX(int rowWidth) {
        // The start comes from computeRowScreenY plus the content extent, so x is the far edge of
        // the content.
        int x = this.sheet.computeRowScreenY(rowWidth, this.row, false) + getContentHeight();
        if (!this.hasCallback)
            for (int i = this.maxRow + 1; i <= 16383; i++) {
                if (this.sheet.getColumnSize(i) != 0.0F)
                    return x;
            }
        return x - this.view.size;
    }

    public int computeY(int rowHeight) {
        // Aligns the button to the far edge of the cell: screen start plus column width minus the
        // button size.
        return this.sheet.computeColumnScreenX(rowHeight, this.column, false) + getColumnWidth() -
                this.view.size;
    }


    /**
     * 显示下拉菜单.
     */
    public void showMenu(boolean paste_insert, boolean isFilter) {
        showMenuAt(paste_insert, isFilter, 0, 0);
    }

    /**
     * Passes no filter and no items, so openMenu uses the stored list or the validation list.
     */
    void showMenuAt(boolean paste_insert, boolean isFilter, int minX, int ydif) {
        openMenu(paste_insert, isFilter, minX, ydif, null, null);
    }


    /**
     * 显示单元格下拉菜单.
     */
    public void openMenu(boolean paste_insert, boolean isFilter, int minX, int ydif, AutoFilter f, Vector menuItems) {
        // When paste_insert is false, no popup opens; the current menu selection path is cleared
        // instead.
        if (paste_insert) {
            int n;
            if (isFilter) {
                n = this.sheet.getGridIndex();
            } else {
                // In the non-filter case, minX and ydif are used only to find the pane; both are
                // recomputed below for placing the popup.
                n = SheetUtil.getPaneIndex(this.sheet, false, minX, ydif);
            }
            SheetModel2 sheetModel;
            if (!this.hasCallback) {
                sheetModel = getSheet().getEditTarget();
                int currentSheetRow = sheetModel.getActiveRow();
                int currentSheetColumn = sheetModel.getActiveColumn();
                // The busy flag wraps the item lookup. If DataValidation.getListItems throws, the
                // flag is not reset.
                AppContext2.setBusy(true);
                // A non-null filter takes the passed list even if it is null; otherwise a passed
                // list wins; failing both, the items come from the validation rule of the active
                // cell.
                if (f != null) {
                    this.menuItems = menuItems;
                } else if (menuItems != null) {
                    this.menuItems = menuItems;
                } else {
                    RangeEditor validityEditor = (RangeEditor) sheetModel.getOperations(6);
                    this.menuItems = DataValidation.getListItems(sheetModel, currentSheetRow, currentSheetColumn,
                            validityEditor != null ? validityEditor.getCellAt(currentSheetRow, currentSheetColumn) : null);
                }
                if (this.menuItems == null)
                    this.menuItems = new Vector<>();
                // An empty list gets one placeholder triple ("", null, null), so the popup always
                // has itemCount >= 1.
                if (this.menuItems.size() == 0) {
                    this.menuItems.addElement("");
                    this.menuItems.addElement(null);
                    this.menuItems.addElement(null);
                }
                this.itemCount = this.menuItems.size() / 3;
                AppContext2.setBusy(false);
            }
            // The popup is placed 3 DPI-scaled pixels before the cell start. In a mirrored sheet
            // this position is flipped against the sheet width.
            minX = this.sheet.computeRowScreenY(n, this.row, true) - UIConstants.DPIAdjust(3);
            if (this.sheet.isMirrored()) {
                minX = this.sheet.getWidth() - minX;
            }
            // The other coordinate is the cell's far edge less 5 scaled pixels, so the popup lines
            // up with the arrow.
            ydif = this.sheet.computeColumnScreenX(n, this.column, true) + this.sheet.getRowPixels(this.column) - UIConstants.DPIAdjust(5);
            this.popup = new CellListPopup(this, this);
            this.popup.show(this.sheet, minX, ydif);
            // Focus goes to the new popup so it receives keyboard input. Each call replaces the
            // popup field with a new instance.
            this.popup.grabFocus();
        } else {
            EMenuSelectionManager.clearPath();
        }
    }

    /**
     * 返回下拉菜单是否可见.
     */
    public boolean isMenuVisible() {
        if (this.popup != null && this.popup.isVisible())
            return true;
        return false;
    }

    protected int getMenuMinWidth() {
        // The width is the larger of the content extent and 70 pixels scaled by zoom; for example,
        // zoom 1.5 gives 105 unless the content extent is larger.
        return Math.max(getContentHeight(),
                (int) (getZoom() * 70.0F));
    }

    public void paint(Graphics g, SheetView sheet, int width) {
        if (!this.active)
            return;
        // Adopts the painting sheet, so later layout and hit tests use it.
        this.sheet = sheet;
        // Draws only when the pane start is at or before this column. The arrow is painted only if
        // it meets the clip, which avoids drawing off the dirty region.
        if (sheet.getPaneStartRow(width) <= this.column) {
            layout(width);
            Rectangle r = getRect();
            if (g.getClipBounds().intersects(r))
                this.view.paintArrow(g);
        }
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return this.active;
    }

    public boolean handleMouse(MouseEvent event, int x, int y) {
        return handleMouseEvent(event, x, y, null, null);
    }

    public boolean handleMouseEvent(MouseEvent event, int x, int y, AutoFilter f, Vector menuItems) {
        // 501 is MouseEvent.MOUSE_PRESSED. A press while editing first tries to commit the edit.
        // If editing continues, or a validation error alert was up, the press is consumed (true)
        // and the button never sees it. The alert flag is cleared at that point.
        if (event.getID() == 501 && this.sheet.isEditing()) {
            this.sheet.commitEdit();
            if (this.sheet.isEditing()) {
                return true;
            }
            if (DataValidation.getErrorAlertActive()) {
                DataValidation.setErrorAlertActive(false);
                return true;
            }
        }
        SheetModel2 currentSheet = this.sheet.getEditTarget();
        boolean inEditMode = currentSheet.isShapeSelected();
        int fx = currentSheet.getProtectionFlags();
        // With a shape selected and a callback set, the event is consumed unless protection flag
        // bit 0x800 is set.
        if (inEditMode && this.hasCallback && (fx & 0x800) == 0)
            return true;
        if (f != null)
            return this.view.handleMouseEvent(event, x, y, f, menuItems);
        return this.view.onMouse(event, x, y);
    }



    /**
     * 将单元格下拉菜单键入的数值应用到表格.
     */
    public static Object inputValue(SpreadsheetView spreadsheetView, Object value, Object row, Object column) {
        // Runs in match mode: blocked writes return the message key without showing a box. Editor
        // and keepOpen handling are off.
        Object result = writeCellValue(spreadsheetView, value, row, column, false, false, true);
        return result;
    }

    /**
     * 将单元格下拉菜单键入的数值应用到表格.
     */
    protected void applyInput(Object value, Object row, Object column) {
        // Uses the instance's editing state and keepOpen, and shows message boxes on failure.
        writeCellValue(this.sheet.getSheet(), value, row, column, this.sheet.isEditing(), this.keepOpen, false);
    }

    /**
     * Returns null when the write finishes or is refused silently. When a pivot, read-only or
     * protection check blocks it, returns that message key, and shows it first unless match is
     * true. With null row or column, value is written directly; otherwise row and column are
     * Integer coordinates of a source cell whose content is copied.
     */
    protected static Object writeCellValue(SpreadsheetView spreadsheetView, Object value, Object row, Object column, boolean editing, boolean keepOpen, boolean match) {
        boolean cm;
        int cf, ce;
        SheetModel2 sheetModel = spreadsheetView.getActiveSheet();
        int sheetRow = sheetModel.getActiveRow();
        int sheetColumn = sheetModel.getActiveColumn();
        if (!DoorStateCache.canEdit(spreadsheetView.getAppContext(), spreadsheetView.getBookIndex(),
                sheetModel.getIndex(), sheetRow, sheetColumn, sheetRow, sheetColumn))
            return null;
        if (SheetInteractions.findPivot(sheetModel, sheetRow, sheetColumn) != null) {
            if (!match) {
                MessageBox.show("w10941");
            }
            return "w10941";
        }
        if (sheetModel.isCellReadOnly(sheetRow, sheetColumn)) {
            if (!match)
                MessageBox.show("w11392");
            return "w11392";
        }
        // Extra locked-cell check when a shape is selected. A null access result is refused with
        // the read-only key, and a first element of -1 aborts silently.
        if (sheetModel.isShapeSelected()) {
            CellStyle2 style = sheetModel.getCellStyle(sheetRow, sheetColumn);
            if (style != null && style.locked) {
                ProtectionHandler p = (ProtectionHandler) sheetModel.getOperations(0);
                Vector prot = (p == null) ? null : p.checkAccess(sheetModel, sheetRow, sheetColumn, true);
                if (prot == null) {
                    if (!match)
                        MessageBox.show("w11392");
                    return "w11392";
                }
                if (((Integer) prot.get(0)).intValue() == -1)
                    return null;
            }
        }
        CellStyle2 s = sheetModel.getCellStyle(sheetRow, sheetColumn);
        // Works on a clone of the style; changes reach the sheet through applyStyle under the same
        // undo.
        if (s != null)
            s = (CellStyle2) s.clone();
        Object re = null;
        SheetModel2[] models = new SheetModel2[1];
        models[0] = sheetModel;
        CompoundEdit  undo = new
                CompoundEdit ();
        if (row == null || column == null) {
            if (value instanceof String) {
                re = FormulaUtil.evaluateRange((String) value, sheetModel, sheetRow, sheetColumn);
                String temp = (String) value;
                cm = false;

                // 以 0 开头的数字串按文本处理
                if (isNumeric(temp) && temp.substring(0, 1).equals("0")) {
                    cm = true;
                }
                if (re instanceof Number && !cm) {
                    if (s == null)
                        s = new CellStyle2(sheetModel);
                    s.numberFormatSet = true;
                    s.setNumberFormat(FormulaUtil.getDefaultFormat(sheetModel.getSheet(), null));
                } else {
                    re = (String) value;
                }
                if (re == "")
                    return null;
                // While a cell editor is open, the text replaces the editor content from the
                // editor key offset to the end. The caret moves after the new text, and the cell
                // itself is not written here.
                if (editing) {
                    CellEditor2 earea = (CellEditor2) ((SheetView) spreadsheetView.getAppContext().getView()).getActiveEditor();
                    TextEditor editor = earea.getView();
                    if (editor != null) {
                        long off = earea.getKey();
                        long tail = editor.getText().length() + off - 1L;
                        CellRef ref = editor.getInputAttributes();
                        editor.beginEdit();
                        editor.replaceRange(re.toString(), off, tail, ref);
                        editor.endEdit();
                        editor.getCaret().setPosition(off + re.toString().length());
                        editor.commitUndo("键入");
                    }
                    return null;
                }
            } else if (value instanceof Double || value instanceof Long || value instanceof SheetStorage) {
                re = value;
                if (s == null)
                    s = new CellStyle2(sheetModel);
                s.categorySet = true;
                s.category = 0;
                s.categoryName = "General";
            }
            CellRange[] cranges = {
                    new CellRange
                            (sheetRow,
                                    sheetColumn, sheetRow,
                                    sheetColumn)};
            // A non-null result from the check vetoes the write before anything is changed.
            if (spreadsheetView.getCellValuesChecked(models, cranges, 25, true) != null)
                return null;
            // Listeners are fired before (true) and after (false) the cell and style change, all
            // under the same undo.
            spreadsheetView.fireValueActionOnCells(models, cranges, re, 25, true, undo);
            sheetModel.setCellWithUndo(sheetRow, sheetColumn, re, undo);
            if (s != null)
                sheetModel.applyStyle(sheetRow, sheetColumn, sheetRow, sheetColumn, s, undo);
            spreadsheetView.fireValueActionOnCells(models, cranges, re, 25, false, undo);
            sheetModel.adjustRowHeights(sheetRow, sheetRow, undo);
        } else {
            try {
                // row and column must be Integer; a different type throws ClassCastException from
                // the cast.
                cf = ((Integer) row).intValue();
                ce = ((Integer) column).intValue();
            } catch (NumberFormatException e) {
                return null;
            }
            SheetModel2 model = sheetModel;
            // Reads from the last validation target sheet when one is recorded, otherwise from the
            // active sheet.
            if (DataValidation.lastTargetSheet != null)
                model = DataValidation.lastTargetSheet;
            Object object = model.getCellValue(cf, ce);
            if (object instanceof WrappedObject)
                object = ((WrappedObject) object).getValue();
            if (object instanceof SheetStorage)
                object = ((SheetStorage) object).getValue();
            // The source is unwrapped and then copied, so the target never shares the source
            // object. RowSpanElement is cloned across the two sheets' door data; everything else
            // is deep-copied.
            if (object instanceof RowSpanElement) {
                object = ((RowSpanElement) object).clone(model.getDoorData(), -1,
                        sheetModel.getDoorData(), -1, 0);
            } else {
                object = SheetUtils.deepCopy(object);
            }
            if (object instanceof PictureObject) {
                PictureInserter.insert(sheetModel, sheetRow, sheetColumn, sheetModel
                        .getSheet().getAppContext().getOptions().getInputMode() == 1);
            }
            // A SheetViewport source is not copied; the target cell is written as null.
            if (object instanceof SheetViewport) {
                object = null;
            }
            CellRange[] cranges = {
                    new CellRange
                            (sheetRow,
                                    sheetColumn, sheetRow,
                                    sheetColumn)};
            spreadsheetView.fireValueActionOnCells(models, cranges, object, 25, true, null);
            sheetModel.setCellWithUndo(sheetRow, sheetColumn, object, undo);
            // Marks the calculator dirty only when auto-calc is on and a recorder exists.
            if (sheetModel.isAutoCalc() &&
                    spreadsheetView.getRecorder() != null) {
                CalcFactory.getCalculator(models[0].getSheet(), null).setDirty(true);
            }
            spreadsheetView.fireValueActionOnCells(models, cranges, object, 25, false, null);
            sheetModel.adjustRowHeights(sheetRow, sheetRow, undo);
        }
        // The compound edit is closed before it is registered. With keepOpen it is logged as typed
        // input, using value.toString(), so value must be non-null. Otherwise it is logged as a
        // named edit.
        undo.end();
        if (keepOpen) {
            SheetFormulaUtil.registerInput(spreadsheetView.getAppContext(), undo,
                    InsertQueue.toText(value.toString(), spreadsheetView.getTextOptions(), 0),
                    spreadsheetView.getRecorder().getName(), models);
        } else {
            SheetFormulaUtil.registerEdit(undo, spreadsheetView, "选择序列");
        }
        RecalcController.recalculate(spreadsheetView, sheetModel, sheetRow, sheetColumn, sheetRow, sheetColumn);
        RangeHelper.repaintRange(sheetRow, sheetColumn, 1, 1, sheetModel);
        SheetView sView = (SheetView) spreadsheetView.getAppContext().getView();
        if (sView != null) {
            sView.getAppContext().commands.updateCell(sheetRow, sheetColumn, "");
        }
        sheetModel.markDirty(4);

        return null;
    }


    /**
     * True only for a non-blank string made of digits alone. "007" passes; "12a", "-5" and " 12"
     * fail, because the trim applies only to the blank check.
     */
    public static boolean isNumeric(String str) {
        if (str == null || "".equals(str.trim()))
            return false;
        return str.matches("^[0-9]*$");
    }


    public boolean handleClick(int x, int y) {
        // Finds the pane under the point, relayouts the button for it, and hit-tests. Outside
        // panes whose start is past this column, nothing is hit.
        int row = SheetUtil.getPaneIndex(this.sheet, false, x, y);
        if (this.sheet.getPaneStartRow(row) <= this.column) {
            layout(row);
            return this.view.contains(x, y);
        }
        return false;
    }

    public Rectangle getRect() {
        return this.view.bounds;
    }



    /**
     * 设置应用数值时是否按键入方式登记编辑.
     * 
     * @param b
     *            为 <code>true</code> 表示按键入方式登记.
     */
    public void setKeepOpen(boolean b) {
        this.keepOpen = b;
    }

    public int getColumn() {
        return this.column;
    }

    public int getRow() {
        return this.row;
    }


}
