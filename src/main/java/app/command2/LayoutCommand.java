/*
 * Undoable layout change for a sheet: redo records the sheet's current frozen panes, row heights,
 * column widths and hidden and locked flags, then applies new sizes to each range and writes back
 * the state captured at construction. Undo removes the ranges and restores the record taken by the
 * last redo. Both steps refresh the view and post a SlideEvent. After release, the ranges may be
 * detached and every reference is dropped, so release must come last.
 */
package app.command2;

import sheet.edit.Command;
import app.imagecache.DocumentModel;
import app.imagecache.SlideUtils;
import app.slide.layout.GridKey;
import app.slide.layout.SlideLayout;
import app.slide.view.SlideEditorPanel;
import app.view.layout.event.SlideEvent;

public final class LayoutCommand extends Command {
  private DocumentModel sheet;
  private SlideLayout[] ranges;
  private int[] oldSizes;
  private boolean byRows;
  private int[] newSizes;
  private int[] newHidden;
  private int[] newLocked;
  private int oldFrozenRows;
  private int oldFrozenCols;
  private boolean oldHidden;
  private boolean oldLocked;
  private int[] savedHeights;
  private int[] savedWidths;
  private int savedFrozenRows;
  private int savedFrozenCols;
  private boolean savedHidden;
  private boolean savedLocked;
  /**
   * True on construction and after undo, false after redo; release uses it to decide whether the
   * ranges get detached.
   */
  private boolean applied = true;

  public LayoutCommand(
      DocumentModel sheet,
      SlideLayout[] ranges,
      int[] newSizes,
      int[] newHidden,
      int[] newLocked,
      boolean byRows) {
    this.sheet = sheet;
    this.ranges = ranges;
    this.byRows = byRows;
    this.newSizes = newSizes;
    this.newHidden = newHidden;
    this.newLocked = newLocked;
    // Parallel to ranges: oldSizes[i] is the id of ranges[i], and newSizes must have at least
    // ranges.length entries because redo indexes both arrays with the same i.
    this.oldSizes = new int[ranges.length];

    for (int i = 0; i < ranges.length; ++i) {
      // The id is read before reset, so it reflects the range as it was passed in.
      this.oldSizes[i] = ranges[i].getId();
      ranges[i].reset();
    }

    // Sheet state at construction time, applied again on redo
    this.oldFrozenRows = sheet.getFrozenRows();
    this.oldFrozenCols = sheet.getFrozenColumns();
    this.oldHidden = sheet.isHidden();
    this.oldLocked = sheet.isLocked();
  }

  @Override
  public boolean redo() {
    if (!super.redo()) {
      return false;
    } else {
      this.applied = false;
      // Snapshot of the sheet right before this redo, which undo writes back; it is taken again on
      // every redo.
      this.savedFrozenRows = this.sheet.getFrozenRows();
      this.savedFrozenCols = this.sheet.getFrozenColumns();
      this.savedHeights = this.sheet.getRowHeights();
      this.savedWidths = this.sheet.getColumnWidths();
      this.savedHidden = this.sheet.isHidden();
      this.savedLocked = this.sheet.isLocked();
      int i;
      if (this.byRows) {
        for (i = 0; i < this.ranges.length; ++i) {
          // Row mode inserts each layout under its id with the matching new size.
          this.sheet.insertLayout(this.oldSizes[i], this.newSizes[i], true);
        }
      } else {
        for (i = 0; i < this.ranges.length; ++i) {
          // Column mode first prepares the layout table for the id, then maps the id to its new
          // size in that table's index map.
          this.sheet.prepareLayout(this.oldSizes[i]);
          this.sheet.getLayoutTable(this.oldSizes[i]).getIndexMap().put(this.oldSizes[i], this.newSizes[i]);
        }
      }

      this.sheet.setFrozenRows(this.oldFrozenRows);
      this.sheet.setFrozenColumns(this.oldFrozenCols);
      // newHidden and newLocked are written as the row heights and column widths.
      this.sheet.setRowHeights(this.newHidden);
      this.sheet.setColumnWidths(this.newLocked);
      this.sheet.setHidden(this.oldHidden);
      this.sheet.setLocked(this.oldLocked);
      SlideEditorPanel panel = this.sheet.getViewport();
      // The action manager is only notified when a viewport exists and is not running.
      if (panel != null && !panel.isRunning()) {
        this.sheet.getSystemContext().getActionManager().setProperty(296, -3, -1, null);
      }

      // The event type differs between row and column mode; the event carries the new sizes, the
      // ranges and the ids.
      SlideEvent event = new SlideEvent(this.sheet, this.byRows ? 108 : 126);
      event.setIndexes(this.newSizes);
      event.setLayouts(this.ranges);
      event.setIds(this.oldSizes);
      this.sheet.setActionSink(event);
      return true;
    }
  }

  @Override
  public boolean undo() {
    if (!super.undo()) {
      return false;
    } else {
      this.applied = true;
      // The ranges have their state set before they are removed from the sheet, then the redo
      // snapshot is restored field by field.
      SlideUtils.setState(this.ranges, 3);
      this.sheet.removeLayouts(this.ranges);
      this.sheet.setFrozenRows(this.savedFrozenRows);
      this.sheet.setFrozenColumns(this.savedFrozenCols);
      this.sheet.setRowHeights(this.savedHeights);
      this.sheet.setColumnWidths(this.savedWidths);
      this.sheet.setHidden(this.savedHidden);
      this.sheet.setLocked(this.savedLocked);
      SlideEditorPanel panel = this.sheet.getViewport();
      if (panel != null && !panel.isRunning()) {
        this.sheet.getSystemContext().getActionManager().setProperty(296, -3, -1, null);
      }

      SlideEvent event = new SlideEvent(this.sheet, 109);
      event.setIndexes(this.newSizes);
      event.setIds(this.oldSizes);
      event.setLayouts(this.ranges);
      this.sheet.setActionSink(event);
      return true;
    }
  }

  @Override
  public void release() {
    super.release();
    if (this.applied) {
      for (int i = 0; i < this.ranges.length; ++i) {
        // Linked grid keys are skipped; every other range is detached from its master, with a code
        // chosen by byRows.
        if (!this.ranges[i].isGrid()
            || !((GridKey) this.ranges[i]).isLinked()) {
          if (this.byRows) {
            this.ranges[i].detachFromDocument(
                this.ranges[i].getMaster(),
                101,
                this.ranges[i].getMaster().getIndex());
          } else {
            this.ranges[i].detachFromDocument(
                this.ranges[i].getMaster(),
                106,
                this.ranges[i].getMaster().getIndex());
          }
        }
      }
    }

    // Clears references so the command holds no sheet state after release.
    this.sheet = null;
    this.ranges = null;
    this.oldSizes = null;
    this.newSizes = null;
    this.newHidden = null;
    this.newLocked = null;
    this.savedHeights = null;
    this.savedWidths = null;
  }
}
