package office.common;

/**
 * A target whose content can be cleared.
 */
public interface ActionTarget {

    void clear();
}
