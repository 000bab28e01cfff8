package app.doc.util;

import app.doc.model.TextEvent;
import app.doc.model.TextEventListener;

/**
 * Base for parts that follow a document and its text: chart series and label renderers, the notes
 * editor and the text auto-fitter. It hears the document's text events and state changes and
 * ignores every one a subclass does not override. Parts without series or label modes keep the
 * answers given here; chart parts override them with their own series table.
 */
public abstract class ChartPartBase implements TextEventListener, StateListener {

    /** Called when the document enters a state; ignored unless overridden. */
    @Override
    public void onStateEnter(TextEvent event) {
    }

    /** Called when the document leaves a state; ignored unless overridden. */
    @Override
    public void onStateExit(TextEvent event) {
    }

    /** Called when the document's state changes; ignored unless overridden. */
    @Override
    public void onStateChange(TextEvent event) {
    }

    /** Called when the document's state is reset; ignored unless overridden. */
    @Override
    public void onStateReset(TextEvent event) {
    }

    /**
     * Whether the part lays its labels out in the default mode. A part without label modes always
     * is in the default mode.
     */
    public boolean isDefaultMode() {
        return true;
    }

    /**
     * The slot of the given series number in the part's per-series arrays, or -1 when the part
     * holds no such series. A part without series holds none.
     */
    public int indexOfSeries(int series) {
        return -1;
    }
}
