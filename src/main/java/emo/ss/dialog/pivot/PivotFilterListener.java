package emo.ss.dialog.pivot;

/**
 * Told by a PivotFilterTree when the user acts on one of its items.
 */
public interface PivotFilterListener {

    /** An item of the tree was acted on (performed). */
    void itemPerformed();
}
