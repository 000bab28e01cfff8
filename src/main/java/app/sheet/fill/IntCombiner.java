package app.sheet.fill;

/**
 * Orders two int keys for TimSort: negative, zero or positive as the first sorts before, with or
 * after the second.
 */
public interface IntCombiner {
    int combine(int first, int second);
}
