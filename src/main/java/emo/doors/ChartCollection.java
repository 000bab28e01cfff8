package emo.doors;

import app.ui.selection.Selectable;

/**
 * The charts of a document (its data items of type 2), reached by name: each is handed out as the
 * Selectable of its window.
 */
public interface ChartCollection {

    /** The chart of that name (case ignored), or null. */
    public Selectable findByName(String name);

    /** Every chart of the document. */
    public Selectable[] getAll();

    /** Opens a new chart in a window of its own. */
    public Selectable create();

    /** Opens a new chart of that name in a window of its own. */
    public Selectable createNamed(String name);

    /** Shows the hidden window of the chart of that name. */
    public Selectable show(String name);

    /** Hides the window of the chart of that name; false when there is none. */
    public boolean hide(String name);

    /** Asks the window of the chart of that name to close; false when there is none. */
    public boolean close(String name);

    /** The chart whose window is active, or null. */
    public Selectable getFocused();

    /**
     * Closes the document when the chart of that name is its only data item and it has no sheets
     * (true); otherwise brings that chart forward, true only when the document has several items.
     */
    public boolean closeByName(String name);

    /** Runs the script in the chart of that name. */
    public Selectable updateByName(String name, String script);

    /** The number of charts of the document. */
    public int count();
}
