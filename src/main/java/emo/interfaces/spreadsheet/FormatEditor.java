package emo.interfaces.spreadsheet;

import emo.ebeans.ETextField;

/**
 * A panel that edits a number format: the format code and category it holds, whether the format
 * is linked to its source or left indeterminate, the preview it refreshes, and the commit that
 * stores a new code.
 */
public interface FormatEditor {

    /** The format code in the form it is stored in. */
    String getFormatCode();

    int getCategory();

    /** Whether the format is linked to the format of its source cells. */
    boolean isLinked();

    /** Whether several formats are shown at once, so that none is set. */
    boolean isIndeterminate();

    /** Lays out the panel's controls. */
    void buildUi();

    /** Shows the sample value in the current format again. */
    void refreshFormat();

    /** Whether the value has a fractional part: a nonzero digit after the point, or an exponent. */
    boolean hasFraction(double value);

    void setChangeListener(SheetLifecycle listener);

    /** Stores the format code being edited; false when there is nothing to store it in. */
    boolean commitFormat();

    /** The field the format code is typed in. */
    ETextField getTextField();
}
