/*
 * Listens for document edits. In mode 0 it collects their ranges in a SpanList until setActive
 * flushes them to the owner's layout engine; in mode 1, removals and changes rebuild the owner's
 * view instead. Each update handler does nothing unless the owner is editing, and it runs between
 * the model's beginWrite and endWrite. eventDispatched and refreshAll skip the list and go
 * straight to the layout engine.
 */
package app.doc.util;

import app.api.editor.handler.EditListener;
import app.doc.model.DocumentModel;
import app.doc.model.TextEvent;
import app.attrs.ChangeEvent2;

public class SpanRecorder implements EditListener {
    private TextEditor owner = null;
    /**
     * 0 collects spans and 1 rebuilds the view; with any other value the update handlers only
     * begin and end the write.
     */
    private int mode = 0;
    private boolean active = true;
    private boolean enabled;
    private SpanList spans = new SpanList();

    public SpanRecorder(TextEditor owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    public static boolean isInlineType(int tp) {
        return (tp == 7 || tp == 11 || tp == 12 || tp == 13
                || tp == 14 || tp == 19);
    }

    @Override
    public void insertUpdate(TextEvent e) {
        if (!this.owner.isEditing()) {
            return;
        }
        DocumentModel dg = this.owner.getModel();
        dg.beginWrite();
        // endWrite sits in finally, so the early return for an empty event still pairs with
        // beginWrite.
        try {
            if (e.getLength() <= 0)
                return;
            // In mode 1, an insertion never rebuilds the view, unlike a removal or a change.
            if (this.mode == 0) {
                addSpan(e);
            }
        } finally {
            dg.endWrite();
        }
    }

    @Override
    public void removeUpdate(TextEvent e) {
        if (!this.owner.isEditing()) {
            return;
        }
        DocumentModel dg = this.owner.getModel();
        dg.beginWrite();
        try {
            if (e.getLength() <= 0) {
                return;
            }
            if (this.mode == 0) {
                onSpan(this.owner, e);
                addSpan(e);
            } else if (this.mode == 1) {
                this.owner.rebuildView();
            }
        } finally {
            dg.endWrite();
        }
    }

    @Override
    public void changedUpdate(TextEvent e) {
        if (!this.owner.isEditing()) {
            return;
        }
        DocumentModel dg = this.owner.getModel();
        dg.beginWrite();
        try {
            if (e.getLength() <= 0) {
                return;
            }
            if (this.mode == 0) {
                onSpan(this.owner, e);
                addSpan(e);
            } else if (this.mode == 1) {
                this.owner.rebuildView();
            }
        } finally {
            dg.endWrite();
        }
    }

    @Override
    public void setActive(boolean active) {
        // Only a repeated deactivation is ignored; turning the recorder on, turning it off, or
        // activating it again all flush the collected spans.
        if (!active && !this.active) {
            return;
        }
        this.active = active;
        if (this.active) {
            flushSpans();
        } else {
            flushSpans();
        }
    }

    @Override
    public void refreshAll() {
        DocumentModel doc = this.owner.getModel();

        long offset = 0L;
        long end = doc.getAreaLength(offset);
        // The event covers the area that starts at offset 0 for its full length, uses type 8, and
        // goes to the layout engine without passing through the span list.
        TextEvent e = new ChangeEvent2(doc, offset, end, 8, 0);

        if (this.mode == 0) {
            this.owner.getEditorUI().getLayoutEngine().applyChange(e);
        }

    }

    @Override
    public void clear() {
        this.spans.clear();
    }

    @Override
    public boolean isActive() {
        return this.active;
    }

    @Override
    public void finish() {
    }

    @Override
    public void eventDispatched(TextEvent e) {
        if (!this.owner.isEditing()) {
            return;
        }
        if (this.mode == 0) {
            this.owner.getEditorUI().getLayoutEngine().forwardChange(e);
        }
    }

    @Override
    public void setEnabled(boolean enable) {
        this.enabled = enable;
    }

    @Override
    public boolean isEnabled() {
        return this.enabled;
    }

    private void onSpan(TextEditor pane, TextEvent e) {
    }

    private void flushSpans() {
        if (this.owner.isLocked()) {
            return;
        }
        // The count is read once, before polling starts; when the owner is locked nothing is
        // polled and the spans are kept for a later flush.
        int num = spans.size();
        for (int i = 0; i < num; i++) {
            TextEvent e;
            OffsetSpan sp = this.spans.poll();
            if (sp == null)
                continue;
            long offset = sp.getStartOffset();
            long length = sp.getLength();
            // A span with a negative offset or no length is dropped without being applied.
            if (offset < 0 || length <= 0) {
                continue;
            }
            DocumentModel doc = this.owner.getModel();
            e = sp.getSource();
            // A merged span has no source, so a new ChangeEvent2 is built from its range, its
            // combined type and its joined layout objects.
            if (sp.isDetached()) {
                e = new ChangeEvent2(doc, offset, length, sp.getEventType(),
                        sp.layoutObjects);
            }

            // Outside mode 0, polled spans are discarded; exceptions from refresh are swallowed,
            // so one failure does not stop the rest of the flush.
            if (this.mode == 0) {
                this.owner.getEditorUI().getLayoutEngine().applyChange(e);
                try {
                    this.owner.refresh();
                } catch (Exception t) {
                }
            }
        }

    }

    private void addSpan(TextEvent e) {
        spans.add(e);
    }

}
