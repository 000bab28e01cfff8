package app.doc.util;

import app.api.editor.handler.LineChain;

/**
 * 状态持有类
 * 
 *
 */
public class StateHolder {
    protected TextEditor owner;

    protected LineChain state;
    protected LineChain secondaryState;
    protected LineChain tertiaryState;
    protected int previousType;

    protected boolean pending;

    public StateHolder(TextEditor owner) {
        this.owner = owner;
    }

    /**
     * Does nothing when the current state already has this type; otherwise a new handler is
     * created and activated.
     */
    public void setState(int type) {
        if ((this.state != null) && (this.state.getType() == type)) {
            return;
        }
        LineChain next;
        if ((this.state != null)
                && (this.state.getType() == type)) {
            next = 
                    this.state;
        } else {
            next = new TextEditorHandler(this.owner, type);
        }
        replaceState(next);
        this.state 
        = next;
    }

    /**
     * Remembers the outgoing type and deactivates it before activating the new one. Type 25 raises
     * the pending flag.
     */
    public void replaceState(LineChain state) {
        if (this.state != null) {
            this.previousType = this.state.getType();
            this.state.deactivate();
        }
        if (state != null) {
            this.state = state;
            if (this.state.getType() == 25) {
                this.pending = true;
            }
            this.state.activate();
        }
    }

    /**
     * Unlike setState, this swaps the state without deactivating the old one or activating the new
     * one.
     */
    public LineChain getOrCreateState(int type) {
        if ((this.state == null) || (this.state.getType() != type)) {
            this.state = new TextEditorHandler(this.owner, type);
        }
        return this.state;
    }

    public LineChain findState(int type) {
        return null;
    }

    public int getPreviousType() {
        return this.previousType;
    }

    public void setPreviousType(int previousType) {
        this.previousType = previousType;
    }

    /**
     * Reads and resets the flag, so each time the flag is raised only one caller sees true.
     */
    public boolean consumePending() {
        boolean pendingValue = this.pending;
        this.pending = false;
        return pendingValue;
    }

    public LineChain getState() {
        return this.state;
    }

    /**
     * The owner is dropped first, and every state held is disposed.
     */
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
