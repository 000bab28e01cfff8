/*
 * Switches a list level on or off by passing 1 or 0, together with the stored state code, to
 * DocumentActions.applyListLevel; the state starts at 1 and only setState changes it.
 */
package app.bridge;

import app.api.control.ListLevelControl;
import app.doc.util.TextEditor;

/**
 * Turns the level on or off through DocumentActions.applyListLevel.
 */
public class VisibilityToggle implements ListLevelControl {

    private TextEditor context;
    private int state = 1;

    public VisibilityToggle(TextEditor context) {
        this.context = context;
    }

    @Override
    public void show() {
        DocumentActions.applyListLevel(this.context, 1, this.state);
    }

    @Override
    public void hide() {
        DocumentActions.applyListLevel(this.context, 0, this.state);
    }

    @Override
    public void setState(int code) {
        this.state = code;
    }

    @Override
    public int getState() {
        return this.state;
    }
}
