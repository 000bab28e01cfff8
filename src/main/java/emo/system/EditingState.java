package emo.system;

import javax.swing.JComponent;

import emo.interfaces.graphics.ISolidObject;

/**
 * The edit state of one context: which in-place edit runs (its component, owner, target and
 * edit object), the mode and level it runs at, and the flags that the editors and panes set and
 * read while it runs.
 */
public class EditingState {

    /** The state the context is in; 0 is plain, -1 none, others name an edit (setState sets it). */
    public int mode;
    /** How deep edits are nested; 0 when no edit runs inside another. */
    public int level;
    /** The mode of the in-place edit, -1 where none runs. */
    public int editMode = -1;
    /** Bits of the running edit: 1 the component takes a range, 8 a range was picked into it. */
    public int stateFlags;
    /** The index of the active item of the running edit. */
    public int activeIndex;
    /** The component being edited in place (a range field, a cell editor), or null. */
    public JComponent activeComponent;
    /** The object (sheet, document) that owns the running edit, or null. */
    public Object activeOwner;
    /** The running in-place edit, or null. */
    public Object activeEdit;
    /** The object the running edit acts on (a link, a field), or null. */
    public Object activeTarget;
    /** Set while a range is picked for a data import. */
    public boolean onImportRange;
    /** Set while edits are refused. */
    public boolean disabled;
    /** Set while the object pane is closed to edits. */
    public boolean panelDisabled;
    /** Set while the object pane shows its second mode. */
    public boolean secondaryMode;
    /** Set while a drawing object (a cell comment, or several objects) is selected on the sheet. */
    public boolean objectSelected;
    /**
     * The chart selection flag; the comment layer clears it, with objectSelected, when a lone chart
     * is picked.
     */
    public boolean chartSelected;
    /** Set while the active sheet holds cell comments; cleared when its last comment goes. */
    public boolean commentExists;
    /** Set once a cell's comment has been reached by comment navigation (next/previous comment). */
    public boolean commentNavigated;

    private final AppContext2 context;

    public EditingState(AppContext2 context) {
        this.context = context;
    }

    /** Puts the context into state s. */
    public void setState(int s) {
        mode = s;
    }

    /** Whether an in-place edit runs. */
    public boolean isEditing() {
        return activeEdit != null;
    }

    public boolean isActive() {
        return activeEdit != null;
    }

    /** Whether the running edit is owned by owner. */
    public boolean isEditingIn(Object owner) {
        return owner != null && activeOwner == owner;
    }

    /** The objects selected in the context. */
    public ISolidObject[] getSelectedObjects() {
        return context.getSelectedObjects();
    }

    /** Gives the focus back to the context's active view. */
    public void restoreFocus() {
        context.restoreFocus();
    }
}
