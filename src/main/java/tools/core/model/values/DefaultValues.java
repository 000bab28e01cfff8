package tools.core.model.values;

/**
 * Attribute arrays that attribute sets start from or are reset to.
 */
public interface DefaultValues {
    /**
     * The attributes of a set that takes every value from its defaults: no attribute given.
     * It holds no element, so a set built on it never writes into it.
     */
    short[] DEFAULT = new short[0];
}
