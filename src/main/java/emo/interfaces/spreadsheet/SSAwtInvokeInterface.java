package emo.interfaces.spreadsheet;

/**
 * A component of the spreadsheet whose Swing calls may come from other threads: its repaint,
 * validate, revalidate, setBounds and focus requests are handed to the event thread by name
 * (SheetFormulaUtil.invokeMethodAsync), and each _T method is the real call that runs there.
 */
public interface SSAwtInvokeInterface {

    /** Repaints the given area of the component within tm milliseconds. */
    void repaint_T(long tm, int x, int y, int width, int height);

    /** Validates the component. */
    void validate_T();

    /** Revalidates the component. */
    void revalidate_T();

    /** Moves and resizes the component. */
    void setBounds_T(int x, int y, int width, int height);

    /** Requests the focus for the component. */
    void requestFocus_T();

    /** Requests the focus for the component within its window; false when it cannot get it. */
    boolean requestFocusInWindow_T();
}
