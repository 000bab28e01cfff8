/*
 * Undo entry for a comment insertion, in which undo stores the comment object back and redo
 * removes it again, with no call into ActionList for either step. applied starts false and turns
 * true only in redo. release hands the object to DoorsObject.apply only in that state and then
 * drops its references.
 */
package app.comment.nav;

import emo.doors.DoorData;
import emo.doors.DoorsObject;
import emo.interfaces.graphics.ISolidObject;

import sheet.edit.ActionList;
import app.doc.util.EditorHelper;
import app.style2.CellLookup;
import app.doc.model.DocumentModel;

/**
 * 回滚命令，undo方法，不调用command的undo 方法
 */
public class CommentInsertCommand extends ActionList {
    private CommentSorter editor;

    private DocumentModel viewer;
    private ISolidObject object;

    private int mode;
    private boolean applied;

    public CommentInsertCommand(DocumentModel host, CommentSorter editor, ISolidObject object, int mode) {
        viewer = host;
        this.editor = editor;
        this.object = object;
        this.mode = mode;
    }

    @Override
    public boolean undo() {

        DoorData sheetObject = viewer.getDocument();

        // The index is taken before setValue and reused for justSave, so both refer to the same
        // slot.
        int cellEnd = CellLookup.getCellIndex(sheetObject, 65);
        CellLookup.setValue(viewer, sheetObject, 65, cellEnd, object);

        object.justSave(sheetObject.getBinder().getSettings(), sheetObject, 65, cellEnd, false, -1);

        // Outside group mode, an index of 0 or a zero line height sets the line height to -1 and
        // moves the selection to the host's position 0.
        if (!EditorHelper.isGroupF(viewer.getSelectionFlags()) && (cellEnd == 0 || editor.getLineHeight() == 0)) {
            editor.setLineHeight(-1);
            viewer.setSelection(0, viewer.getPosition(0));
        }

        applied = false;
        editor.sortedComments(true);

        return true;
    }

    @Override
    public boolean redo() {
        boolean f = EditorHelper.isGroupF(viewer.getSelectionFlags());
        if (f) {
            editor.setEnabled(0);
        }
        applied = true;
        // Only deleteComment runs with the update lock released. The lock is set again right
        // after.
        viewer.getUpdateLock().setLocked(false);
        editor.deleteComment(object, 1);
        viewer.getUpdateLock().setLocked(true);
        if (f) {
            editor.resetAfterEvent(0);
        }
        return true;
    }

    @Override
    public void release() {
        if (applied) {
            if (editor.getHost() != null && editor.getHost().getDocument() != null) {

                DoorData sheetObject = editor.getHost().getDocument();

                ((DoorsObject) object).apply(sheetObject, 65, sheetObject.size());

            }
        }
        object = null;
        editor = null;
    }

}
