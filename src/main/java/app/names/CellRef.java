/*
 * Wraps a handle to one record in a SpreadsheetView table: the constructors either register a new
 * row/column/value record through indexOfDoorValue or adopt an existing handle, and the row,
 * column and value accessors read or write attribute slots 0, 1 and 2 of that record by handle.
 * findName searches a view's defined names for one that resolves to exactly this cell and falls
 * back to plain reference text. release clears the value and removes the record, after which the
 * instance no longer holds a table.
 */
package app.names;

import app.format2.CellStyle2;
import app.props.CellAddress;
import app.sheet.fill.PrintNames;
import app.text.ValueText;
import game.commonkit.ColorUtil;
import game.commonkit.SheetFormulaUtil;
import game.commonkit.SheetUtils;
import emo.doors.Anchored;
import emo.interfaces.spreadsheet.SheetClipboard;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;

import java.util.Vector;

/**
 * Handle-based reference to a spreadsheet cell. Each instance owns a
 * row/col/value record inside a shared {@link SpreadsheetView} table.
 */
public class CellRef implements Anchored {

  /**
   * Index of the record inside the table at tableIndex; it only means something together with
   * table and tableIndex.
   */
  private int handle;
  private SpreadsheetView table;
  private int tableIndex;

  public CellRef(SpreadsheetView table, int tableIndex, int row, int col, Object value) {
    this.table = table;
    this.tableIndex = tableIndex;
    // Row and column go through ColorUtil.valueOf before storage; getRow and getCol later cast
    // slots 0 and 1 back to Integer.
    handle = table.indexOfDoorValue(tableIndex,
        new Object[] { ColorUtil.valueOf(row), ColorUtil.valueOf(col), value });
  }

  public CellRef(SpreadsheetView table, int tableIndex, int row, int col) {
    this(table, tableIndex, row, col, null);
  }

  /**
   * Adopts an existing record without creating one, so the handle must already be valid in that
   * table.
   */
  public CellRef(SpreadsheetView table, int tableIndex, int handle) {
    this.table = table;
    this.tableIndex = tableIndex;
    this.handle = handle;
  }

  public void setValue(Object value) {
    // Slot 2 receives the text from ValueText.toText, so getValue afterwards returns that text
    // rather than the object passed in.
    String formatted = ValueText.toText(value);
    table.setAttr(tableIndex, handle, 2, formatted);
  }

  public int getRow() {
    return (Integer) table.getAttr(tableIndex, handle, 0);
  }

  public int getCol() {
    return (Integer) table.getAttr(tableIndex, handle, 1);
  }

  public Object getValue() {
    return table.getAttr(tableIndex, handle, 2);
  }

  public CellStyle2 getCell(SheetModel2 model) {
    return model.getCellObject(getRow(), getCol());
  }

  /**
   * Returns the defined name that points exactly at this cell, or the
   * cell's reference text when there is none.
   */
  public String findName(SpreadsheetView view, SheetModel2 model) {
    int row = getRow();
    int col = getCol();

    Vector entries;
    int size;
    if (view != null && model != null) {
      entries = view.getDefinedNames();
      if (entries != null && (size = entries.size()) > 0) {
        int sheet = model.getIndex();

        for (int i = 0; i < size; ++i) {
          SheetClipboard clip = (SheetClipboard) entries.get(i);
          // isCopyable resolves the name and passes only when every range lies on a single sheet
          // of this workbook, so unresolved names are skipped before parsing.
          if (clip != null && clip.isCopyable(model)) {
            CellAddress ref = PrintNames.parseRange(view, clip.getText());
            // Only a single-cell reference matches: same sheet index as model, same start row and
            // column, and end row and column of -1. Example: a cell at row 4, column 2 matches a
            // name parsed as row 4, column 2, end -1/-1, but not one whose end row is 5.
            if (ref != null
                && ref.getSheetIndex(model.getContainer().getBinder()) == sheet
                && ref.getRow() == row
                && ref.getColumn() == col
                && ref.getEndRow() == -1
                && ref.getEndColumn() == -1) {
              return clip.getText();
            }
          }
        }
      }
    }

    // Reached when view or model is null, the view has no names, or none matches; the reference
    // text is built from col and row.
    return SheetUtils.getRefText(0, 0, col, row, 1, 1, true,
        SheetFormulaUtil.isEnabled());
  }

  @Override
  public String toString() {
    int row = this.getRow();
    int col = this.getCol();
    StringBuilder text;
    if (this.getValue() != null) {
      text = (new StringBuilder()).append("row: ").append(row).append(", col: ")
          .append(col).append(", value: ").append(this.getValue().toString());
    } else {
      text = (new StringBuilder()).append("row: ").append(row).append(", col: ")
          .append(col).append(", value: ").append(this.getValue());
    }

    return text.toString();
  }

  public int getHandle() {
    return handle;
  }

  @Override
  public Object clone() {
    // Registers a new record in the same table instead of sharing this handle, so releasing one
    // copy leaves the other's record in place.
    return copyFor(table, tableIndex);
  }

  public Object copyFor(SpreadsheetView view, int index) {
    return new CellRef(view, index, getRow(), getCol(), getValue());
  }

  public void release() {
    // Nulling table afterwards makes a second release a no-op; any accessor called after release
    // dereferences the null table and throws NullPointerException.
    if (table != null) {
      table.setAttr(tableIndex, handle, 2, null);
      table.removeRecord(tableIndex, handle);
      table = null;
    }
  }
}
