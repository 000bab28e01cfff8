package app.slide.view;

import sheet.edit.ActionList;
import app.command2.UndoManager2;
import app.view.layout.ApplyScope;

/**
 * The live preview of a presentation panel. While the panel runs a preview (a font, a fill, a
 * design template shown as the pointer rests on it), the edits it makes go to the undo history as
 * usual; the controller marks where the preview began and takes those edits back when the preview
 * ends, so that the document stands as it did before.
 */
public class SlideShowController {

    private final SlideEditorPanel panel;
    /** The last command of the history when the preview began; null when it was empty. */
    private ActionList mark;
    private boolean active;
    /** The template last applied during the preview, -1 when none. */
    private int appliedIndex = -1;
    private ApplyScope appliedScope;

    public SlideShowController(SlideEditorPanel panel) {
        this.panel = panel;
    }

    /** Marks the start of a preview: the edits after this point are the preview's. */
    public void start() {
        UndoManager2 undo = panel.getController();
        mark = undo == null ? null : undo.getLastCommand();
        active = true;
        appliedIndex = -1;
        appliedScope = null;
    }

    public boolean isActive() {
        return active;
    }

    /** Takes back every edit made since the preview began. */
    public void undoAll() {
        UndoManager2 undo = panel.getController();
        if (undo == null || !active) {
            return;
        }
        while (undo.canUndo() && undo.getLastCommand() != null && undo.getLastCommand() != mark) {
            if (!undo.undo()) {
                break;
            }
        }
    }

    /** Takes back the preview and ends it. */
    public void reset() {
        undoAll();
        active = false;
        appliedIndex = -1;
        appliedScope = null;
    }

    /** Ends the preview: its edits are taken back and the panel stops running. */
    public void stop() {
        reset();
        mark = null;
    }

    /** Notes a design template applied while previewing, so a later commit can name it. */
    public void onApply(SlideEditorPanel editor, Object source, int index, ApplyScope scope) {
        if (!active) {
            start();
        }
        appliedIndex = index;
        appliedScope = scope;
    }

    public int getAppliedIndex() {
        return appliedIndex;
    }

    public ApplyScope getAppliedScope() {
        return appliedScope;
    }
}
