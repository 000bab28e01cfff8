/*
 * Collects text edits reported through the EditListener callbacks and forwards them to the
 * editor's navigation service or panel. In mode 0, insert, delete and replace events of positive
 * length are queued, each inside a begin/end batch on the document model. Delete and replace first
 * adjust the mark of a linked view, while mode 1 only refreshes editor state on them. The queue is
 * drained when setActive reaches applyState and either the new value or the current visible flag
 * is true. A registered StateListener hears before and after each switch.
 */
package app.editor.input;

import javax.swing.SwingUtilities;

import app.attrs.ChangeEvent2;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.bravator.StateListener;
import emo.file.print.DocumentHandle;
import doc.api.text.control.EditListener;
import app.geom.render.Container2;
import app.doc.model.DocumentModel;
import app.doc.model.TextEvent;
import emo.system.ErrorLog;
import app.view.text.caret.CaretState;

public class ActionHandler implements EditListener {
    private boolean flag;
    private TextEditor document;
    private boolean visible = true;
    /**
     * 0 queues and forwards edits, 1 only refreshes state on delete and replace; any other value
     * leaves the edit callbacks doing nothing beyond batching.
     */
    private int mode;
    private EventRangeList queue = new EventRangeList();
    private StateListener listener;

    public ActionHandler(TextEditor document, int mode) {
        this.document = document;
        this.mode = mode;
    }

    /**
     * True only for 7, 11, 12, 13, 14 and 19; every other value gives false.
     */
    public static boolean isFigureType(int type) {
        if (type != 7 && type != 11 && type != 12 &&
                type != 13 && type != 14 && type != 19) {
            return false;
        }
        return true;
    }

    @Override
    public void onInsert(TextEvent event) {
        if (!document.isAvailable())
            return;
        DocumentModel model = document.getModel();
        // The batch opens before the length check so the finally block always closes it, also when
        // a zero-length event returns early or queueing throws.
        model.beginBatch();
        try {
            if (event.getLength() <= 0L)
                return;
            if (mode == 0)
                processItem(event);
        } finally {
            model.endBatch();
        }
    }

    @Override
    public void onDelete(TextEvent event) {
        if (!document.isAvailable())
            return;
        DocumentModel model = document.getModel();
        model.beginBatch();
        try {
            if (event.getLength() <= 0L)
                return;
            if (mode == 0) {
                // The linked view's mark is adjusted as soon as the edit arrives, not when the
                // queue is later flushed.
                syncAnchor(document, event);
                processItem(event);
            } else if (mode == 1) {
                document.refreshState();
            }
        } finally {
            model.endBatch();
        }
    }

    @Override
    public void onReplace(TextEvent event) {
        if (!document.isAvailable())
            return;
        DocumentModel model = document.getModel();
        model.beginBatch();
        try {

            if (event.getLength() <= 0L)
                return;

            if (mode == 0) {
                syncAnchor(document, event);
                processItem(event);
            } else if (mode == 1) {
                document.refreshState();
            }
        } finally {
            model.endBatch();
            // This sits in the finally block, so the navigation service hears of a zero-length
            // replace too; it is skipped only when the editor is unavailable, because that check
            // precedes the try.
            EditorHelper.getNavigationService().finishEdit(document);
        }
    }

    /**
     * 设置 visible 值，并处理队列中积压的编辑事件
     */
    @Override
    public void setActive(boolean value) {
        try {
            if (listener != null)
                listener.beforeChange(this);
            // On the event dispatch thread the state applies at once. Off it, group-G editors
            // whose context menu value is not -1 post the change via invokeLater through
            // ToggleTask, and all others apply it on the calling thread.
            if (SwingUtilities.isEventDispatchThread())
                applyState(value);
            else if (EditorHelper.isGroupG(document.getEditorType())
                    && document.getContextMenu() != -1) {
                SwingUtilities.invokeLater(new ToggleTask(this, value));
            } else
                applyState(value);
        } catch (Exception e) {
            // Exceptions from the listener or the state change are logged, so callers of setActive
            // never see them.
            ErrorLog.log(e);
        }
    }

    final void applyState(boolean value) {
        // Example: visible=true, value=false sets visible to false and still flushes;
        // visible=false, value=false skips the flush and only notifies the listener.
        if (value || visible) {
            visible = value;
            if (visible)
                flushQueue();
            else
                flushQueue();
            if (listener != null)
                listener.afterChange(this);
            return;
        }
        if (listener != null)
            listener.afterChange(this);
        return;
    }

    private void updateHandled(TextEditor document, TextEvent event) {
        // In settings mode 0 nothing happens; otherwise the flag is raised only when the parent
        // document view's body already has a container.
        if (document.getMainControl().getOptions().mode == 0)
            return;
        DocumentHandle view = EditorHelper.getParentDocView(document);
        if (view == null)
            return;
        if (view.getBody().getContainer() != null)
            setFlag(true);
    }

    private void dispatchToLayer(TextEditor document, TextEvent event) {
        // Same guards as updateHandled, but here the event itself is handed to the body container.
        if (document.getMainControl().getOptions().mode == 0)
            return;
        DocumentHandle view = EditorHelper.getParentDocView(document);
        if (view == null)
            return;
        Container2 container = view.getBody().getContainer();
        if (container != null)
            container.dispatchEvent(event);
    }

    @Override
    public void notifyChanged() {
        DocumentModel model = document.getModel();
        // The event spans the whole area from offset 0, so the entire text is reported as changed.
        long offset = 0L;
        long length = model.getAreaLength(offset);
        ChangeEvent2 event = new ChangeEvent2(model, offset, length, 8,
                0);
        // Attached editors update the handled flag and report through the navigation service;
        // detached ones notify their panel directly.
        if (mode == 0)
            if (document.isAttached()) {
                updateHandled(document, event);
                EditorHelper.getNavigationService().notifyEdit(document, model,
                        event);
            } else {
                document.getMainControl().getPanel().notifyChange(event);
            }
    }

    @Override
    public void reset() {
        // Queued edits are dropped without being dispatched.
        queue.clear();
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public void onEnd() {
    }

    @Override
    public void onAttribute(TextEvent event) {
        if (!document.isAvailable())
            return;

        if (mode == 0) {
            if (document.isAttached()) {
                dispatchToLayer(document, event);
                EditorHelper.getNavigationService().notifyStyle(document, event);
            } else
                document.getMainControl().getPanel().notifyAttribute(event);
        }
    }

    @Override
    public void setFlag(boolean emptyFlag) {
        this.flag = emptyFlag;
    }

    @Override
    public boolean getFlag() {
        return flag;
    }

    /**
     * 将关联视图的锚点同步到其当前偏移
     */
    private void syncAnchor(TextEditor document, TextEvent event) {
        // Only group-G editors keep a linked view in step. When the linked view exists and
        // refreshState returns false, an edit at its caret leaves it alone; otherwise a selection
        // there collapses onto the caret. Example: dot 40, mark 25, edit at offset 10 gives mark
        // 40.
        if (!EditorHelper.isGroupG(document.getEditorType()))
            return;
        TextEditor otherView = DocumentViewUtils.getLinkedView(document);
        if (otherView != null && !otherView.refreshState()) {
            CaretState f = otherView.getCaret();
            long offset = f.getDot();
            long anchor = f.getMark();
            if (event.getOffset() == offset)
                return;
            if (anchor != offset)
                f.setMark(offset);
        }
    }

    private void flushQueue() {
        // A locked document keeps every queued edit for a later flush.
        if (document.isLocked())
            return;

        EventRange obj = null;
        // The size is read once, so edits queued during this flush wait for the next one.
        for (int counter = 0, count = queue.size(); counter < count; ++counter) {
            obj = queue.poll();
            if (obj == null)
                continue;
            long start = obj.getStartOffset();
            long end = obj.getLength();
            // Entries with a negative start or a non-positive length are polled and dropped.
            if (start < 0L || end <= 0L)
                continue;
            DocumentModel model = document.getModel();
            TextEvent event = obj.getPendingEvent();

            // For consumed entries the pending event is replaced by a new ChangeEvent2 built from
            // the stored range, type and layout objects.
            if (obj.isConsumed()) {
                event = new ChangeEvent2(model, start, end,
                        obj.getEventType(), obj.layoutObjects);
            }

            if (mode == 0) {
                if (document.getContentHolder() != null)
                    document.getContentHolder().setBusy(true);
                if (document.isAttached()) {
                    updateHandled(document, event);

                    EditorHelper.getNavigationService().notifyEdit(document, model, event);
                } else {
                    document.getMainControl().getPanel().notifyChange(event);
                    try {
                        // A failing refresh is ignored so the remaining queued edits are still
                        // delivered.
                        document.refresh();
                    } catch (Exception e) {
                    }
                }
            }

        }

    }

    private void processItem(TextEvent event) {
        queue.add(event);
    }

    public void setListener(StateListener listener) {
        this.listener = listener;
    }

}
