/*
 * Inserts a set of slides into a document model at given rows on redo and removes them on undo.
 * The constructor saves each slide's id and the model's layer count. Redo inserts the slides by
 * row and id, marks them attached, optionally applies attribute edits, and sets the zoom level
 * from that saved count. Undo removes the rows and sets the zoom level from the count read at the
 * first redo. Release detaches the slides only when the last call was not a redo.
 */
package app.command2;

import sheet.edit.Command;
import app.sheet.edit5.AttrApplier;
import app.imagecache.DocumentModel;
import app.imagecache.SlideUtils;
import app.slide.layout.PresentationSlide;
import app.view.layout.event.SlideEvent;

public final class RowLockCommand extends Command {
  private int[] rows;
  /**
   * cells[i] is inserted at rows[i] with id originalStates[i], so rows needs at least as many
   * entries as cells.
   */
  private PresentationSlide[] cells;
  private DocumentModel sheet;
  /**
   * When false, redo skips AttrApplier.applyEdit for each inserted row. It must be set before redo
   * runs to have an effect.
   */
  private boolean notify = true;
  private boolean executed = true;
  private int[] originalStates;
  private int savedMode;
  private int savedFlag;

  public RowLockCommand(DocumentModel sheet, PresentationSlide[] cells, int[] rows) {
    this.rows = rows;
    this.sheet = sheet;
    this.cells = cells;
    this.originalStates = new int[cells.length];

    for (int i = 0; i < this.originalStates.length; ++i) {
      this.originalStates[i] = cells[i].getId();
    }

    this.savedMode = sheet.getLayerCount();
  }

  public void setNotify(boolean notify) {
    this.notify = notify;
  }

  @Override
  public boolean redo() {
    if (!super.redo()) {
      return false;
    } else {
      // Captured once, on the first redo
      if (this.savedFlag == 0) {
        // A layer count of 0 looks the same as one not yet captured, so in that case the count is
        // read again on later redos.
        this.savedFlag = this.sheet.getLayerCount();
      }

      this.executed = false;

      for (int i = 0; i < this.cells.length; ++i) {
        this.sheet.insertSlide(this.rows[i], this.originalStates[i]);
        this.cells[i].setAttached(true);
        if (this.notify) {
          AttrApplier.applyEdit(this.rows[i], this.sheet);
        }
      }

      // Uses the count from construction, while undo uses the one from the first redo. The two
      // differ if the layer count changed in between.
      this.sheet.setZoomLevel(this.savedMode);
      this.sheet.setSelectedRows(this.rows);
      this.sheet.setActionSink(new SlideEvent(this.sheet, 103));
      return true;
    }
  }

  @Override
  public boolean undo() {
    if (!super.undo()) {
      return false;
    } else {
      this.executed = true;
      // Slides are set to state 3 first, then removed by the same row indices used to insert them.
      SlideUtils.setState(this.cells, 3);
      this.sheet.removeSlides(this.rows);

      for (int i = 0; i < this.cells.length; ++i) {
        this.cells[i].setAttached(false);
      }

      this.sheet.setZoomLevel(this.savedFlag);
      this.sheet.setSelectedRows(null);
      SlideEvent event = new SlideEvent(this.sheet, 104);
      event.setIndexes(this.rows);
      this.sheet.setActionSink(event);
      return true;
    }
  }

  @Override
  public void release() {
    super.release();
    // executed is true before the first redo and after each undo. Only then is each slide detached
    // from the model's container with code 104 and its array slot cleared.
    if (this.executed) {
      for (int i = 0; i < this.cells.length; ++i) {
        this.cells[i].detachFromDocument(
            this.sheet.getContainer(), 104, this.sheet.getContainer().getIndex());
        this.cells[i] = null;
      }
    }

    this.cells = null;
    this.sheet = null;
    this.rows = null;
    this.sheet = null;
    this.originalStates = null;
  }
}
