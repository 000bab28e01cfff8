/*
 * Undoable text change on one slide layout: redo sets newText and undo sets oldText, and each
 * posts a change event to the layout's document.
 */
package app.command2;

import sheet.edit.Command;
import app.slide.layout.SlideLayout;
import app.view.layout.event.SlideEvent;
import emo.doors.DoorsUtil;

public final class TextChangeCommand extends Command {
  private SlideLayout target;
  private String newText;
  private String oldText;
  private int newIndex;
  private int savedIndex;
  /**
   * True on construction and after undo, false after redo.
   */
  private boolean applied = true;

  public TextChangeCommand(SlideLayout target, String newText, String oldText, int newIndex) {
    this.target = target;
    this.newText = newText;
    this.oldText = oldText;
    this.newIndex = newIndex;
  }

  @Override
  public boolean redo() {
    if (!super.redo()) {
      return false;
    } else {
      this.applied = false;
      // The text index is captured before the new text is set, so release can use the index that
      // preceded this redo.
      this.savedIndex = this.target.getTextIndex();
      this.target.setText(this.newText);
      SlideEvent event = new SlideEvent(this.target.getModel(), 100);
      this.target.getDocument().setActionSink(event);
      return true;
    }
  }

  @Override
  public boolean undo() {
    if (!super.undo()) {
      return false;
    } else {
      this.applied = true;
      this.target.setText(this.oldText);
      SlideEvent event = new SlideEvent(this.target.getModel(), 100);
      this.target.getDocument().setActionSink(event);
      return true;
    }
  }

  @Override
  public void release() {
    super.release();
    // After undo, or if no redo has run, newIndex is used; after redo, the index saved by redo is
    // used; only a valid index clears the model entry.
    int index = this.applied ? this.newIndex : this.savedIndex;
    if (DoorsUtil.isValid(index)) {
      this.target.getModel().setAt(24, index, null);
    }

    this.target = null;
  }
}
