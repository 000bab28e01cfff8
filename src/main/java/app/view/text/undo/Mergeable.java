package app.view.text.undo;

/**
 * An undo step that can take in another one made after it (typing, repeated formatting), so that
 * the two are undone together.
 */
public interface Mergeable {

    /** Takes cmd into this step; whether it did. */
    boolean merge(Mergeable cmd);
}
