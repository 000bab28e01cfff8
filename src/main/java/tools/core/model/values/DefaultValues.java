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

    /**
     * The border record of a side without a border: it gives no line style, colour or width, so
     * the side draws no line. Set on a side, it replaces a border the side would otherwise take.
     */
    short[] NO_BORDER = new short[0];
}
