/*
 * Draws and drives the drop-down button shown beside a sheet cell, opens its item list, and writes
 * a chosen value back into the active cell. Layout flows from updateLayout, which sizes the button
 * from the row height and places it through computeLeft and computeTop; paint and hitTest rerun it
 * for the pane they are given before drawing or testing. showPopup fills items from the caller or
 * from the cell's validation rule and opens a ChartPreviewModel over the sheet. Items are stored
 * as triplets of elements, so itemCount is always items.size() / 3. commitCellValue writes the
 * chosen value with undo, fires value actions before and after the write, then recalculates,
 * repaints and marks the sheet dirty.
 */
package app.filter.view;

import emo.ebeans.EMenuSelectionManager;
import emo.ebeans.UIConstants;
import emo.doors.CellRange;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SheetViewport;
import emo.system.AppContext2;
import emo.system.MessageBox;
import game.commonkit.InsertQueue;
import game.commonkit.SheetFormulaUtil;
import game.commonkit.SheetUtils;

import app.attrs.RowSpanElement;
import app.doc.util.TextEditor;
import app.format2.CellStyle2;
import app.format2.PictureObject;
import app.hyperlink.dialog.WrappedObject;
import app.sheet.edit2.DoorStateCache;
import g.a4.n.event.Renderer;
import app.sheet.format.PictureInserter;
import app.sheet.drawing.CellValidation;
import app.sheet.drawing.ObjectLayer;
import app.sheet.edit.ProtectionHandler;
import app.sheet.edit.SheetUtil;
import app.sheet.calc.RecalcController;
import sheet.formula.text.FormulaUtil;
import app.sheet.shape.layer.Layer;
import app.sheet.subtotal.AutoFilter;
import app.shape.sync.RangeHelper;
import app.text.layout.CellEditor2;
import app.sheet.view.SheetView;
import app.doc.model.CellRef;
import sheet.edit.CompoundEdit;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Vector;

public class DropDownList
{

    /**
     * View used for all pixel and pane lookups; paint replaces it with the view it is asked to
     * draw on.
     */
    SheetView sheet;

    /**
     * When false, paint draws nothing; hit testing and mouse handling do not check it.
     */
    boolean enabled = true;

    int row;

    int column;

    /**
     * Owns the button geometry (size and bounds) and handles drawing and mouse input; updateLayout
     * must run before its bounds are read.
     */
    CellStyle painter;

    /**
     * Last index covered by the cell's merge, or the column itself when there is no merge. It is
     * written by getContentWidth and read by computeLeft, so getContentWidth has to run first.
     */
    private int endRow;

    public boolean isKeepOpen()
    {
        return keepOpen;
    }

    /**
     * Flat list read in groups of three elements per entry, so 12 elements make 4 entries.
     */
    protected Vector items;

    /**
     * One flag per entry; in showPopup, entry 0 is set only when every other entry is listed in
     * the validation ranges.
     */
    protected boolean[] checked;

    protected int itemCount;

    Renderer format;

    float fontSize;

    private float zoom;

    private ChartPreviewModel popup;

    protected String label;

    protected boolean pending;

    /**
     * Taken from the singleOrMultiple constructor argument and set after layout; the other
     * constructors leave it false.
     */
    private boolean keepOpen;
    /**
     * Passed to commitCellValue as withFormula, which selects applyFormulaToArray instead of
     * applyToSheet.
     */
    private boolean locked = false;

    /**
     * Leaves row and column at 0, so the first layout is for cell 0,0 until setPosition is called.
     */
    DropDownList(SheetView sheet)
    {
        this.painter = new CellStyle(sheet.getAppContext(), this);
        this.sheet = sheet;
        this.updateLayout(sheet.getActiveSheet());
    }

    public DropDownList(SheetView sheet, int row, int column, boolean singleOrMultiple)
    {
        this.row    = row;
        this.column = column;
        this.painter = new CellStyle(sheet.getAppContext(), this, singleOrMultiple);
        this.sheet = sheet;
        this.updateLayout(sheet.getActiveSheet());
        keepOpen = singleOrMultiple;
    }

    public CellStyle getPainter()
    {
        return painter;
    }

    public DropDownList(SheetView sheet, int row, int column)
    {
        this.row    = row;
        this.column = column;
        this.painter = new CellStyle(sheet.getAppContext(), this);
        this.sheet = sheet;
        this.updateLayout(sheet.getActiveSheet());
    }

    public void setPosition(int row, int column)
    {
        this.row    = row;
        this.column = column;
        this.updateLayout(sheet.getActiveSheet());
    }

    public void setSelectedIndex(int selectedIndex)
    {
        this.selectedIndex = selectedIndex;
    }

    private int selectedIndex = -1;

    /**
     * Does not touch checked, so flags from an earlier showPopup stay in place and may no longer
     * match the new entry count.
     */
    public void setItems(Vector items)
    {
        this.items = items;
        itemCount = items.size() / 3;
    }

    Renderer getFormat()
    {
        return format;
    }

    void setFormat(Renderer format)
    {
        this.format = format;
    }

    void setPending(boolean pending)
    {
        this.pending = pending;
    }

    protected SheetView getSheet()
    {
        return sheet;
    }

    /**
     * The button side is the row height capped at DPIAdjust(16), and painter.size is set before
     * computeLeft and computeTop run because both subtract it. For example, a 12 pixel row gives a
     * 12 pixel button, while a 30 pixel row is capped at 16 before scaling.
     */
    private void updateLayout(int line)
    {
        int buttonWidth = getRowHeight();
        zoom = sheet.getZoom();
        buttonWidth = Math.min(UIConstants.DPIAdjust(16), buttonWidth);
        painter.size = buttonWidth;
        painter.layout(computeLeft(line), computeTop(line), buttonWidth);
    }

    protected float getZoom()
    {
        return zoom;
    }

    public int getHeight() {
        return painter.size;
    }


    /**
     * Adds up sheet.getRowHeightPixels for every index from column to the merge's end column, and
     * records that end index in endRow as a side effect. A cell without a merge yields just its
     * own value.
     */
    public int getContentWidth()
    {

        CellRange merge = sheet.getCellAt(row, column);
        if(null != merge){
            endRow = merge.getEndColumn();
            int a = column;
            int totalWidth = 0;
            for(; a <= endRow; a++){
                int amplifyWidth = sheet.getRowHeightPixels(a);
                totalWidth  += amplifyWidth;
            }
            return totalWidth;
        }

        endRow = column;
        return sheet.getRowHeightPixels(column);
    }

    public int getRowHeight()
    {
        return sheet.getRowPixels(row);
    }

    /**
     * Starts from the cell's screen position plus its merged width, which puts the button just
     * past the cell's far edge.
     */
    public int computeLeft(int i)
    {

        int left = sheet.computeRowScreenY(i, column, false);

        left += getContentWidth();


        // The button stays outside the cell if any later index up to 16383 has a nonzero size;
        // otherwise it is pulled back by painter.size so that it lands inside the last visible
        // cell.
        for(int a = endRow+1; a <= 16383; a++){
            if(sheet.getRowHeightPrecise(a) != 0)
                return left;
        }


        return left - painter.size;

    }

    /**
     * Aligns the button to the bottom of the row: with a 20 pixel row and a 16 pixel button it
     * starts 4 pixels below the row's top.
     */
    public int computeTop(int i)
    {
        int top = sheet.computeColumnScreenX(i, row, false);

        return top + getRowHeight() - painter.size;
    }

    public void showSimple(boolean adds, boolean editable)
    {
        showAt(adds, editable, 0, 0);
    }

    void showAt(boolean adds, boolean editable, int x, int y)
    {
        showPopup(adds, editable, x, y, null, null, null);
    }

    /**
     * When adds is false, this only clears the menu selection path and shows nothing. When adds is
     * true, items and flags are taken from the caller or from the validation rule, and the popup
     * is then placed just under the cell.
     */
    public void showPopup(boolean adds, boolean editable, int x, int y, AutoFilter fr, Vector values, boolean[] rlts)
    {
        if (adds) {
            int line;
            if (editable) {
                // In editing mode the current grid pane is used; otherwise the pane is the one
                // under the x,y point.
                line = sheet.getGridIndex();
            } else {
                line = SheetUtil.getPaneIndex(sheet, false, x, y);
            }

            SheetView old = getSheet();
            SheetModel2 target = old.getEditTarget();
            int row = target.getActiveRow();
            int col = target.getActiveColumn();

            // Busy is reset on both exits below, the early return when the rule yields no items
            // and the normal path, so the busy state is not left on.
            AppContext2.setBusy(true);

            // Both branches take the caller's values as they are; fr and rlts are not used to
            // build the flags.
            if (fr != null) {
                items = values;
            } else if (values != null) {
                items = values;
            }
            else
             {
                // Service 42 is cast to ObjectLayer and used for validation lookups; when it is
                // null the list stays as it was and no prompt label is set.
                ObjectLayer m = (ObjectLayer) target.getOperations(42);
                if (m != null) {
                    CellValidation validation = m.getValidation(row, col);
                    if (validation != null)
                    {
                        items = DataValidation.getListItemsWithSelectAll(target, row, col,
                                m.findRule(row,col));
                        if (items == null)
                        {
                            AppContext2.setBusy(false);
                            return;
                        }
                        Vector<Integer> ranges = validation.getRanges();
                        if (ranges != null && !ranges.isEmpty())
                        {
                            // Each index in ranges marks that entry as checked. Entry 0 is then
                            // overwritten: with 4 entries and ranges {1,2,3}, 3 == 4 - 1, so it is
                            // true.
                            boolean[] rltSelects = new boolean[items.size() / 3];
                            for (int i = 0; i < ranges.size(); i++)
                            {
                                rltSelects[ranges.get(i)] = true;
                            }
                              rltSelects[0] = ranges.size() == (items.size() / 3 - 1);

                              checked = rltSelects;
                        } else {
                        	checked = new boolean[items.size() / 3];
                        }
                        label = validation.getPrompt();
                    }
                }
                if (items != null && rlts == null)
                {
                    boolean[] rltSelects = new boolean[items.size() / 3];
                    for (int i = 0; i < rltSelects.length; i++)
                    {
                        rltSelects[i] = false;
                    }
                    // This second lookup dereferences m and its getValidation result without null checks,
                    // so it depends on the validation branch above having found a rule for this
                    // cell.
                    Vector<Integer> ranges = m.getValidation(row, col).getRanges();
                    for (int i = 0; i < ranges.size(); i++)
                    {
                        rltSelects[ranges.get(i).intValue()] = true;
                    }
                }
            }
            // An empty list still gets one blank triplet, so itemCount is at least 1 and the popup
            // always has a row to show.
            if (items == null) {
                items = new Vector<String>();
            }
            if (items.size() == 0)
            {
                items.addElement("");
                items.addElement(null);
                items.addElement(null);
            }

            itemCount = items.size() / 3;
            AppContext2.setBusy(false);
            // The popup is anchored 3 scaled pixels before the cell's start, and 5 scaled pixels
            // above the row's bottom edge.
            x = old.computeRowScreenY(line, column, true) -
                    UIConstants.DPIAdjust(3);

            // In a mirrored view the x position is measured from the opposite side, so it is
            // flipped against the view width.
            if (old.isMirrored()) {
                x = old.getWidth() - x;
            }
            y = old.computeColumnScreenX(line, row, true) + old.getRowPixels(row) -
                    UIConstants.DPIAdjust(5);
            popup = new ChartPreviewModel(this,  this);
            popup.show(old, x, y);
            popup.grabFocus();
        } else {
            EMenuSelectionManager.clearPath();
        }
    }

    public boolean isPopupVisible()
    {
        if(popup != null && popup.isVisible())
            return true;
        return false;
    }

    /**
     * Never narrower than 70 pixels times zoom: at zoom 1.5 the popup is at least 105 pixels wide,
     * even for a narrow cell.
     */
    protected int getPreferredWidth()
    {
        return Math.max(getContentWidth(), (int) (70 *
                getZoom()));
    }

    public void paint(Graphics g, SheetView sv, int i)
    {
        if(!this.enabled)
        {
            return ;
        }
        sheet = sv;
        // Layout and drawing happen only when the pane's getRowPixels value is at most row; the
        // button is then drawn only where it meets the clip.
        if(sv.getRowPixels(i) <= row)
        {
            updateLayout(i);
            Rectangle rect = getBounds();

            if(g.getClipBounds().intersects(rect))
            {
                painter.paint(g);
            }
        }
    }

    public void setEnabled(boolean isEnable){
        this.enabled = isEnable;
    }

    public boolean isEnabled(){
        return this.enabled;
    }

    public boolean onMouse(MouseEvent e, int i, int j)
    {
        return onMouseFiltered(e, i, j, null);
    }

    /**
     * selects is not read. On a press while the instant bar is open, the pending edit is committed
     * first. The event is consumed if the bar stays open or if an error alert was active, and in
     * the alert case the alert flag is cleared.
     */
    public boolean onMouseFiltered(MouseEvent e, int x, int y, boolean[] selects)
    {
        if ((e.getID() == MouseEvent.MOUSE_PRESSED) && sheet.hasInstantBarOpen()) {
            sheet.commitEdit();

            if (sheet.hasInstantBarOpen()) {
                return true;
            }
 if (DataValidation.getErrorAlertActive()) {
                DataValidation.setErrorAlertActive(false);
                return true;
            }
        }

        boolean active = painter.handleMouse(e, x, y);

        return active;
    }

    /**
     * Static entry point that never shows messages and never touches the cell editor. It returns
     * the message key when a shape or array cell blocks the write.
     */
    public static Object applyValue(SpreadsheetView sv, Object value, Object row, Object col)
    {
        return commitCellValue(sv, value, row, col, false, false, true);
    }
    /**
     * Uses the instance state: an open instant bar routes text into the editor, and locked selects
     * the array formula path.
     */
    protected void commitValue(Object value, Object row, Object col)
    {
        commitCellValue(sheet.getSheet(), value, row, col, sheet.hasInstantBarOpen(), locked, false);
    }

    /**
     * Always writes to the active cell of the active sheet. row and col only choose the path: when
     * both are set the value is copied in as an object, and otherwise it is parsed or formatted.
     * It returns a message key when a shape or array cell blocks the write and null in every other
     * case, including silent aborts.
     */
    protected static Object commitCellValue(SpreadsheetView sv, Object value, Object row, Object col, boolean updateEditor, boolean withFormula, boolean suppressMessage)
    {
    	SheetModel2 target = sv.getActiveSheet();
        int rowIndex = target.getActiveRow();
        int colIndex = target.getActiveColumn();
         if (!DoorStateCache.checkEntryMove(sv.getAppContext(), sv.getSelectionMode(), 
                target.getIndex(), rowIndex, colIndex, rowIndex, colIndex)){
             return null;
         }

        if (Layer.findShapeAt(target, rowIndex, colIndex) != null) {
            if (!suppressMessage)
            {
                MessageBox.show("w10941");
            }
            return "w10941";
        } else if (target.isArrayCell(rowIndex, colIndex)) {
            if (!suppressMessage)
            {
                MessageBox.show("w11392");
            }
            return "w11392";
        }
        // A protected cell is allowed only when the protection handler reports ranges at the cell.
        // With no handler or no ranges the write is refused with w11392, and a first range code of
        // -1 aborts it silently.
        if (target.isShapeSelected())
        {
            CellStyle2 format = target.getCellStyle(rowIndex, colIndex);
            if (format != null && format.protectedRange) {
                ProtectionHandler handler = (ProtectionHandler) target.getOperations(0);
                Vector<Integer> code = handler != null ? (Vector) handler.findRangesAt(target,
                    rowIndex, colIndex, true)
                    : null;
                if (code == null)
                {
                    if (!suppressMessage)
                    {
                        MessageBox.show("w11392");
                    }
                    return "w11392";
                }
                if (code.get(0).intValue() == -1) {
                    return null;
                }
            }
        }
        // The later format changes are made on the clone and written back through setRangeStyle
        // within the same undo edit.
        CellStyle2 original = target.getCellStyle(rowIndex, colIndex);
        if (original != null)
        {
            original = (CellStyle2) original.clone();
        }

        Object output = null;
        SheetModel2[] workbook = {target};
        CompoundEdit edit = new CompoundEdit();
        if ((row != null) && (col != null)) 
        {
            int targetRow = -1;
            int targetCol = -1;
            try {
                targetRow = ((Integer) row).intValue();
                targetCol = ((Integer) col).intValue();
            } catch (NumberFormatException e) {
                return null;
            }
            SheetModel2 dest = target;
            // Rich values are cloned against the last validation target sheet, when one is
            // recorded, instead of the active sheet.
            if (DataValidation.lastTargetSheet != null) {
                dest = DataValidation.lastTargetSheet;
            }
            Object payload = value;
            if ((payload instanceof WrappedObject)) {
                payload = ((WrappedObject) payload).getValue();
            }

            if ((payload instanceof SheetStorage)) {
                payload = ((SheetStorage) payload).getValue();
            }

            if ((payload instanceof RowSpanElement)) {
                payload
                        = ((RowSpanElement) payload).clone(dest
                        .getDoorData(), -1, target
                        .getDoorData(), -1, 0);
            } else {
                payload = SheetUtils.deepCopy(payload);
            }
 if ((payload instanceof PictureObject))
            {
                PictureInserter.adjustPicture(target, rowIndex, colIndex, target
                        .getSheet().getAppContext().getOptions().getInputMode() == 1);
            }

            // A viewport payload is written as null, so the cell is cleared.
            if ((payload instanceof SheetViewport)) {
                payload = null;
            }

            CellRange[] ranges = {new CellRange(rowIndex, colIndex, rowIndex, colIndex)};

            // Value action 25 is fired once before the write (true) and once after it (false),
            // around the undoable set.
            sv.fireValueActionOnCells(workbook, ranges, payload, 25, true, null);

            target.setCellWithUndo(rowIndex, colIndex, payload, edit);

            sv.fireValueActionOnCells(workbook, ranges, payload, 25, false, null);

            target.fitRowsWithEdit(rowIndex, rowIndex, edit);
        } 
        else 
        {
            if ((value instanceof String)) 
            {
                output = FormulaUtil.parseValue((String) value, target, rowIndex, colIndex);
                boolean leadingZero = false;
                String v = (String) value;
                // Digit strings that start with 0 stay text, so "007" keeps its zeros while "12"
                // becomes a number with the default format. isNumeric rejects blank input, so
                // substring never sees an empty string.
                if ((isNumeric(v)) && (v.substring(0, 1).equals("0"))) 
                {
                    leadingZero = true;
                }
                if (((output instanceof Number)) && (!leadingZero)) 
                {
                    if (original == null) {
                        original = new CellStyle2(target);
                    }
                    original.autoFormat = true;
                    String format = FormulaUtil.getDefaultFormat(target.getSheet(), null);

                    original.setFormatPattern(format);
                }
                else {
                    output = (String) value;
                }

                // An empty string writes nothing and skips the recalculation, repaint and dirty
                // marking below.
                if ("".equals(output)) {
                    return null;
                }
                // The text replaces the editor's content from the key offset to the end, and the
                // cell is not written. For example, with offset 5 and 3 characters of text, end is
                // 7, and the caret then moves to 5 plus the new text's length.
                if (updateEditor) {
                    CellEditor2 ViewKind2 = (CellEditor2) ((SheetView) sv.getAppContext().getActiveView()).getActiveEditor();
                    TextEditor jsTable = ViewKind2.getView();
                    if(jsTable != null){
                   long off = ViewKind2.getKey();
                    long end = jsTable.getText().length() + off - 1;
                    CellRef cell =  jsTable.getInputAttributes();

                    jsTable.beginEdit();
                    jsTable.replaceRange(output.toString(), off, end, cell);
                    jsTable.endEdit();
                    jsTable.getCaret().setPosition(off + output.toString().length());
                    jsTable.setEditName("键入");

                    }
                    return null;
                }
            }
            else if (((value instanceof Double)) || (((value instanceof Long)) || (((value instanceof SheetStorage)))))
            {
                output = value;
                if (original == null) {
                    original = new CellStyle2(target);
                }
                original.formatSet = true;
                original.formatType = 0;
                original.formatCode = "General";
            }

            CellRange ranges[] = {new CellRange(rowIndex, colIndex, rowIndex, colIndex)};

            // A non-null result from the check aborts the write before any action is fired.
            if (sv.getCellValuesChecked(workbook, ranges, 25, true) != null) {
                return null;
            }
            sv.fireValueActionOnCells(workbook, ranges, output, 25, true, edit);

            target.setCellWithUndo(rowIndex, colIndex, output, edit);

            if (original != null) {
                target.setRangeStyle(rowIndex, colIndex, rowIndex, colIndex, original, edit);
            }

            sv.fireValueActionOnCells(workbook, ranges, output, 25, false, edit);

            target.fitRowsWithEdit(rowIndex, rowIndex, edit);
        }

        // The compound edit is closed before it is handed to either registration call, so all
        // steps above undo as one.
        edit.end();
        if (withFormula)
        {
            SheetFormulaUtil.applyFormulaToArray(sv.getAppContext(), edit, InsertQueue.describeInsertList(value.toString(),
            		sv.getInsertOptions(), 0), sv.getDocument()
                    .getPath(), workbook);
        } else {
            SheetFormulaUtil.applyToSheet(edit, sv, "\u9009\u62e9\u5e8f\u5217");
        }

        // Recalculation and repaint cover only the single active cell; the name field is then
        // refreshed for it.
        RecalcController.applyRect(sv, target, rowIndex, colIndex, rowIndex, colIndex);

        RangeHelper.repaintRange(rowIndex, colIndex, 1, 1, target);

        SheetView view = (SheetView) sv.getAppContext().getActiveView();
        if (view != null) {
            view.getInputBar().nameField.update(rowIndex, colIndex, "");
        }

        target.markDirty(4);

        return null;
    }

    /**
     * True only for a non-blank string made entirely of ASCII digits. Spaces count against it, so
     * " 12" is false while "0012" is true.
     */
    public static boolean isNumeric(String str)
    {
        if ((str == null) || ("".equals(str.trim()))) {
            return false;
        }

        return str.matches("^[0-9]*$");
    }

    /**
     * Uses the pane under the point and the same row condition as paint, and relays out before
     * asking the painter whether the point is inside.
     */
    public boolean hitTest(int x, int y)
    {
        int line = SheetUtil.getPaneIndex(sheet, false, x, y);
        if(sheet.getRowPixels(line) <= row)
        {
            updateLayout(line);
            return painter.contains(x, y);
        }
        else
            return false;
    }

    /**
     * Returns the painter's own rectangle, which updateLayout repositions in place.
     */
    public Rectangle getBounds(){
        return painter.bounds;
    }

    public void setLocked(boolean locked)
    {
        this.locked = locked;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }


    /**
     * The scaled constant 15 here is separate from the cap of 16 that updateLayout applies to the
     * button size.
     */
    static final int BUTTON_SIZE = UIConstants.DPIAdjust(15);

}
