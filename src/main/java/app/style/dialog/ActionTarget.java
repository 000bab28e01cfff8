package app.style.dialog;

/**
 * The dialog that opens a RenameStyleDialog: it says whether a style name is taken and applies the
 * name the user accepted.
 */
public interface ActionTarget {
    /** Whether name is already used by a style or reserved for a built-in one. */
    boolean isStyleNameUsed(String name);

    /** Gives the renamed style name. */
    void applyNewName(String name);
}
