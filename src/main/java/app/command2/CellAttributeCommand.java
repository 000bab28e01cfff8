/*
 * Records a change to a row-span element's start row, end row or alternate reference so the edit
 * framework can replay it through redo and undo. The element is either held directly or looked up
 * from a sheet by row and column each time redo or undo runs. The mode selects which fields a call
 * writes: 0 writes the start and end rows, 1 only the start row, 2 only the end row, and 3 only
 * the alternate reference. Redo writes the first, second and third values, and undo writes the new
 * values.
 */
package app.command2;

import sheet.edit.Command;
import app.attrs.RowSpanElement;
import app.doc.model.TextRun;
import app.style2.CellLookup;
import emo.doors.DoorData;

public final class CellAttributeCommand extends Command {
  public static final int MODE_BOTH = 0;
  public static final int MODE_ONE = 1;
  public static final int MODE_TWO = 2;
  public static final int MODE_THREE = 3;
  /**
   * Set only by the cell-addressed constructors. When target is null, it is used with row and col
   * to find the element.
   */
  private DoorData sheet;
  private int row;
  private int col;
  /**
   * firstValue, secondValue and thirdValue receive the constructor's oldValue or first pair, and
   * redo writes them. The new* fields are what undo writes.
   */
  private int firstValue;
  private int secondValue;
  private int thirdValue;
  private int newFirstValue;
  private int newSecondValue;
  private int newThirdValue;
  private int mode;
  /**
   * When non-null, this element is used instead of looking up a cell on the sheet in redo and
   * undo.
   */
  private RowSpanElement target;

  public CellAttributeCommand(RowSpanElement target, int oldValue, int newValue, int mode) {
    this.target = target;
    // Only the pair for the chosen mode is stored. For mode 0, or any value outside 1 to 3, both
    // pairs stay at zero.
    switch (mode) {
      case 1:
        this.firstValue = oldValue;
        this.newFirstValue = newValue;
        break;
      case 2:
        this.secondValue = oldValue;
        this.newSecondValue = newValue;
        break;
      case 3:
        this.thirdValue = oldValue;
        this.newThirdValue = newValue;
      default:
        break;
    }

    this.mode = mode;
  }

  /**
   * Two-value form for mode 0. For example, the values 2, 5, 3 and 7 leave the element spanning
   * rows 2 to 5 after redo and rows 3 to 7 after undo.
   */
  public CellAttributeCommand(RowSpanElement target, int firstValue, int secondValue,
      int newFirstValue, int newSecondValue) {
    this.target = target;
    this.firstValue = firstValue;
    this.secondValue = secondValue;
    this.newFirstValue = newFirstValue;
    this.newSecondValue = newSecondValue;
    this.mode = 0;
  }

  /**
   * The element at (row, col) of sheet is found only when redo or undo runs, so whatever value the
   * cell holds at that moment is the one changed.
   */
  public CellAttributeCommand(DoorData sheet, int row, int col, int oldValue, int newValue,
      int mode) {
    this.sheet = sheet;
    this.col = col;
    this.row = row;
    switch (mode) {
      case 1:
        this.firstValue = oldValue;
        this.newFirstValue = newValue;
        break;
      case 2:
        this.secondValue = oldValue;
        this.newSecondValue = newValue;
        break;
      case 3:
        this.thirdValue = oldValue;
        this.newThirdValue = newValue;
      default:
        break;
    }

    this.mode = mode;
  }

  public CellAttributeCommand(DoorData sheet, int row, int col, int firstValue, int secondValue,
      int newFirstValue, int newSecondValue) {
    this.sheet = sheet;
    this.col = col;
    this.row = row;
    this.firstValue = firstValue;
    this.secondValue = secondValue;
    this.newFirstValue = newFirstValue;
    this.newSecondValue = newSecondValue;
    this.mode = 0;
  }

  @Override
  public boolean redo() {
    // When the base command refuses the redo, the element is left untouched.
    if (!super.redo()) {
      return false;
    } else {
      TextRun element = null;
      if (this.target != null) {
        element = this.target;
      } else {
        // The looked-up value is cast to RowSpanElement below, so a cell addressed this way must
        // hold one. A null lookup skips both the change and the recording, and redo still returns
        // true.
        element = CellLookup.getValueAt(this.sheet, this.row, this.col);
      }

      if (element != null) {
        switch (this.mode) {
          case 0:
            ((RowSpanElement) element).setStartRow(this.firstValue);
            ((RowSpanElement) element).setEndRow(this.secondValue);
            break;
          case 1:
            ((RowSpanElement) element).setStartRow(this.firstValue);
            break;
          case 2:
            ((RowSpanElement) element).setEndRow(this.secondValue);
            break;
          case 3:
            ((RowSpanElement) element).setAltRef(this.thirdValue);
        }

        // The change is reported to the sheet's recorder, with the sheet size, row, column and
        // element, only for the cell-addressed form. A directly held target is never recorded.
        if (this.target == null && this.sheet != null) {
          this.sheet
              .getBinder()
              .getRecorder()
              .record(this.sheet.size(), this.row, this.col, element);
        }
      }

      return true;
    }
  }

  @Override
  public boolean undo() {
    if (!super.undo()) {
      return false;
    } else {
      TextRun element = null;
      if (this.target != null) {
        element = this.target;
      } else {
        element = CellLookup.getValueAt(this.sheet, this.row, this.col);
      }

      // Mirrors redo field by field. An unknown mode changes nothing, but for a cell-addressed
      // command it is still recorded.
      if (element != null) {
        switch (this.mode) {
          case 0:
            ((RowSpanElement) element).setStartRow(this.newFirstValue);
            ((RowSpanElement) element).setEndRow(this.newSecondValue);
            break;
          case 1:
            ((RowSpanElement) element).setStartRow(this.newFirstValue);
            break;
          case 2:
            ((RowSpanElement) element).setEndRow(this.newSecondValue);
            break;
          case 3:
            ((RowSpanElement) element).setAltRef(this.newThirdValue);
            break;
          default:
        }

        if (this.target == null && this.sheet != null) {
          this.sheet
              .getBinder()
              .getRecorder()
              .record(this.sheet.size(), this.row, this.col, element);
        }
      }

      return true;
    }
  }

  @Override
  public void release() {
    // Drops the sheet and element references after the base release, so the command no longer
    // holds either one.
    super.release();
    this.sheet = null;
    this.target = null;
  }
}
