/*
 * Reinserts a block of cells into one sheet of a document on redo and removes them again on undo.
 * Redo turns off the view's automatic updates, inserts the cells between beginUpdate and
 * endUpdate, and then turns updates back on. When the context tracks changes, both directions then
 * pass every entry of the sheet, one at a time, to the document's recorder. The context must be a
 * WpDocument, because both paths cast it.
 */
package app.command2;

import sheet.edit.Command;
import app.view.text.model.DocumentContext;
import app.doc.model.TextRun;
import app.style2.CellLookup;
import app.style2.WpDocument;
import emo.doors.DoorData;
import emo.system.ErrorLog;

public final class RecalcCommand extends Command {
  private DoorData document;
  private DocumentContext context;
  private int sheetIndex;
  private int startIndex;
  /**
   * Redo inserts these at startIndex, and undo uses their length as the count of entries to
   * remove.
   */
  private TextRun[] cells;

  public RecalcCommand(
      DocumentContext context, DoorData document, int sheetIndex, int startIndex, TextRun[] cells) {
    this.context = context;
    this.document = document;
    this.sheetIndex = sheetIndex;
    this.startIndex = startIndex;
    this.cells = cells;
  }

  @Override
  public boolean undo() {
    // The base result is ignored, so undo always changes the document and returns true.
    super.undo();
    this.document.removeEntries(this.sheetIndex, this.startIndex, this.cells.length);
    if (((WpDocument) this.context).isTrackChanges()) {
      int count = this.document.getFlags(this.sheetIndex);

      // Covers indices 0 to getFlags(sheetIndex) minus 1. For example, a count of 3 records
      // entries 0, 1 and 2.
      for (int i = 0; i < count; ++i) {
        Object entry = CellLookup.getValueAt(this.document, this.sheetIndex, i);
        this.document
            .getBinder()
            .getRecorder()
            .record(this.document.size(), this.sheetIndex, i, entry);
      }

      return true;
    } else {
      return true;
    }
  }

  @Override
  public boolean redo() {
    super.redo();
    this.context.getView().setAutoUpdate(false);
    this.recalculate();
    this.context.getView().setAutoUpdate(true);
    return true;
  }

  private boolean recalculate() {
    try {
      // The endUpdate call in the finally block balances this one, even when insertion or
      // recording throws.
      this.context.beginUpdate();
      CellLookup.insertElements(
          this.context,
          this.document,
          this.sheetIndex,
          this.startIndex,
          0,
          this.cells);
      if (((WpDocument) this.context).isTrackChanges()) {
        int count = this.document.getFlags(this.sheetIndex);

        for (int i = 0; i < count; ++i) {
          Object entry = CellLookup.getValueAt(this.document, this.sheetIndex, i);
          this.document
              .getBinder()
              .getRecorder()
              .record(this.document.size(), this.sheetIndex, i, entry);
        }

        return true;
      }
    } catch (Exception e) {
      // The exception is logged and not rethrown, so redo still returns true.
      ErrorLog.log(e);
      return true;
    } finally {
      this.context.endUpdate();
    }

    return true;
  }

  @Override
  public void dispose() {
    super.dispose();
    this.context = null;
    this.document = null;
    this.cells = null;
  }
}
