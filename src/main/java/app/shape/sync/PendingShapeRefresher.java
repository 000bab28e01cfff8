/*
 * Drains the shared RangeHelper.pendingEdits list. Each queued FrameEdge is pushed onto the undo
 * stack of the document found for its sheet name. Text-service updating is switched off during the
 * pushes, then switched back on and flushed afterwards.
 */
package app.shape.sync;

import app.doc.util.EditorHelper;
import emo.doors.Document2;
import emo.system.AppContext2;

/**
 * 将待处理的编辑操作注册到各文档的撤销栈中。
 */
class PendingShapeRefresher implements Runnable {
    private final AppContext2 appContext;

    /**
     * 构造函数。
     * @param appContext 表格控件(AppContext)对象
     */
    PendingShapeRefresher(AppContext2 appContext) {
        this.appContext = appContext;
    }

    @Override
    public void run() {
        if (RangeHelper.pendingEdits == null || RangeHelper.pendingEdits.size() <= 0) {
            return;
        }

        EditorHelper.getTextService().setUpdating(false);

        // Walks from the last entry to the first. Edits whose sheet has no document are skipped,
        // but the clear below still removes them.
        for (int l = RangeHelper.pendingEdits.size() - 1; l >= 0; --l) {
            FrameEdge edit = (FrameEdge) RangeHelper.pendingEdits.get(l);
            Document2 orb = appContext.getBinders().findDocument(edit.getSheetName());
            if (orb != null) {
                orb.getUndoStack().push(edit);
            }
        }

        EditorHelper.getTextService().setUpdating(true);
        EditorHelper.getTextService().flush();

        RangeHelper.pendingEdits.clear();
    }
}
