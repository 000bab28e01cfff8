package app.api.objects;

import app.doc.model.TextRun;

/**
 * The run in front of a control position of a text document (app.bridge.FormControl): the run
 * itself, and an update that brings the selection to it.
 */
public interface ControlRange {

    /** The run, as a one-element array. */
    TextRun[] getRuns();

    /** Brings the selection to the control position and refreshes the selection bounds. */
    void updateSelection();
}
