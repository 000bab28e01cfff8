package emo.doors;

/**
 * A value anchored in a document's data that can be copied as a whole.
 */
public interface Anchored extends Cloneable {
    public Object clone();
}
