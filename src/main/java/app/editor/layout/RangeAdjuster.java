package app.editor.layout;

/**
 * A layout node that has positions the caret must not stand on, and moves a position off them.
 * The editor asks the document layout's active node for this when it pulls the caret back from
 * the end of a range, and the parent of its text view's root node when it places the caret.
 */
public interface RangeAdjuster {

    /**
     * The position the caret goes to for pos: pos itself where the caret may stand there, else
     * the nearest position it may stand on, looked for forward or backward. The editor passes
     * forward false and strict true.
     */
    long adjustPos(long pos, boolean forward, boolean strict);
}
