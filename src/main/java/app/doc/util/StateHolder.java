/*
 * Keeps the editor's current input mode handler and switches it by mode number, uninstalling the
 * old handler before installing the new one. It remembers the previous mode and a one-shot pending
 * flag that is set when a mode 25 handler is installed. dispose releases all three handler slots
 * and drops the owner.
 */
package app.doc.util;

import app.text.core.edit.InputModeHandler;

/**
 * 状态持有类
 * 
 *
 */
public class StateHolder {
    protected TextEditor owner;

    protected InputModeHandler state;
    protected InputModeHandler secondaryState;
    protected InputModeHandler tertiaryState;
    protected int previousType;

    protected boolean pending;

    public StateHolder(TextEditor owner) {
        this.owner = owner;
    }

    public void setState(int type) {
        // Asking for the mode that is already active keeps the current handler; otherwise a new
        // TextEditorHandler is built and swapped in through replaceState.
        if ((this.state != null) && (this.state.getMode() == type)) {
            return;
        }
        InputModeHandler next;
        if ((this.state != null)
                && (this.state.getMode() == type)) {
            next = 
                    this.state;
        } else {
            next = new TextEditorHandler(this.owner, type);
        }
        replaceState(next);
        this.state 
        = next;
    }

    public void replaceState(InputModeHandler state) {
        if (this.state != null) {
            // previousType is recorded only when a handler was active, so the first install leaves
            // it at 0.
            this.previousType = this.state.getMode();
            this.state.uninstall();
        }
        if (state != null) {
            this.state = state;
            if (this.state.getMode() == 25) {
                this.pending = true;
            }
            this.state.install();
        }
    }

    public InputModeHandler getOrCreateState(int type) {
        // Unlike setState, this swaps the field directly: the old handler is not uninstalled, the
        // new one is not installed, and previousType does not change.
        if ((this.state == null) || (this.state.getMode() != type)) {
            this.state = new TextEditorHandler(this.owner, type);
        }
        return this.state;
    }

    public InputModeHandler findState(int type) {
        return null;
    }

    public int getPreviousType() {
        return this.previousType;
    }

    public void setPreviousType(int previousType) {
        this.previousType = previousType;
    }

    public boolean consumePending() {
        // Read-and-clear: returns true once after a mode 25 install, then false until the next
        // such install.
        boolean pendingValue = this.pending;
        this.pending = false;
        return pendingValue;
    }

    public InputModeHandler getState() {
        return this.state;
    }

    public void dispose() {
        this.owner = null;
        if (this.state != null) {
            this.state.dispose();
            this.state = null;
        }
        if (this.secondaryState != null) {
            this.secondaryState.dispose();
            this.secondaryState = null;
        }
        if (this.tertiaryState != null) {
            this.tertiaryState.dispose();
            this.tertiaryState = null;
        }
    }
}
