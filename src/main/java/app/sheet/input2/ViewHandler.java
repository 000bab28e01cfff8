package app.sheet.input2;

import app.doc.util.StateHolder;
import app.doc.util.TextEditor;
import app.text.core.edit.InputModeHandler;

/**
 * Event router that keeps one input mode handler as the panel's current state.
 */
public class ViewHandler extends StateHolder {
    public ViewHandler(TextEditor pane) {
        super(pane);
    }

    @Override
    public void replaceState(InputModeHandler state) {
        // The old state's kind is kept as previousType before it is disposed.
        if (this.state != null) {
            this.previousType = this.state.getMode();
            this.state.dispose();
        }

        // A null argument leaves the old, now disposed, state in place.
        if (state != null) {
            this.state = state;
            this.state.install();
        }

    }
}
