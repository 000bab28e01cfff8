/*
 * Undoable step that either removes a comment object from the host document or stores it back at
 * the index CellLookup reports, depending on the redoing flag it was built with. redo and undo
 * both go through applyComment with opposite directions, wrapped around the TrimmableTask base
 * calls, and every pass re-sorts the editor's comments. The applied flag holds the direction of
 * the last pass, so release knows whether to hand the object to DoorsObject.apply before dropping
 * its references.
 */
package app.comment.nav;

import emo.doors.DoorData;
import emo.doors.DoorsObject;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;

import app.doc.util.EditorHelper;
import app.editor.input.TextContent;
import app.sheet.task.TrimmableTask;
import app.style2.CellLookup;
import app.doc.model.DocumentModel;

/**
 * 评论命令
 */
public class CommentCommand extends TrimmableTask {
    private CommentSorter editor;

    private long startPos, endPos;
    private ISolidObject object;
    private boolean redoing;
    private int mode;
    private boolean applied;

    public CommentCommand(CommentSorter editor, ISolidObject object, boolean redoing, int mode) {
        this.editor = editor;
        this.object = object;
        this.startPos = editor.mapPosition(object.getWpCommentStart(), 0L);
        this.endPos = editor.mapPosition(object.getWpCommentEnd(), 0L);

        this.redoing = redoing;
        // A command built for a first run (redoing false) starts as applied, so a release before
        // any redo or undo still passes the object to DoorsObject.apply.
        if (!redoing) {
            applied = true;
        }
        this.mode = mode;
    }

    @Override
    public boolean redo() {
        super.redo();
        // redoing picks the direction: true removes the comment and false stores it back. The
        // selection's group flag decides whether the editor is disabled around the removal.
        applyComment(redoing, EditorHelper.isGroupF(editor.getHost().getSelectionFlags()));
        return true;
    }

    @Override
    public boolean undo() {
        DocumentModel w = editor.getHost();
        boolean flag = EditorHelper.isGroupF(w.getSelectionFlags());
        DoorData sheetObject = w.getDocument();

        // Read before applyComment changes the list, so justSave below gets the index as it stood
        // before this undo.
        int cellEnd = CellLookup.getCellIndex(sheetObject, 65);
        applyComment(!redoing, flag);

        // The base undo runs after the comment state is switched back, the reverse of redo, which
        // calls the base first.
        super.undo();

        if (flag) {
            SolidContentInterface sci = object.getDataByPointer();

            if (sci instanceof TextContent) {
                ((TextContent) sci).refresh();
            }
        }

        object.justSave(sheetObject.getBinder().getSettings(), sheetObject, 65, cellEnd, false, -1);
        return true;
    }

    /**
     * 重做｜撤销 批注
     */
    private void applyComment(boolean redo, boolean f) {
        DocumentModel w = editor.getHost();

        DoorData sheetObject = w.getDocument();

        int cellEnd = CellLookup.getCellIndex(sheetObject, 65);
        if (redo) {
            if (f) {
                editor.setEnabled(0);
            }
            applied = true;
            w.getUpdateLock().setLocked(false);
            // The update lock is released only around deleteComment and set again right after, so
            // the deletion is the one step done unlocked.
            editor.deleteComment(object, 1);
            w.getUpdateLock().setLocked(true);
            if (f) {
                editor.resetAfterEvent(0);
            }
        } else {
            applied = false;
            cellEnd = CellLookup.getCellIndex(sheetObject, 65);
            CellLookup.setValue(w, sheetObject, 65, cellEnd, object);
        }

        // Outside group mode, when the index read was 0 or the editor's line height is 0, the line
        // height is set to -1 and the selection collapses to the host's position 0.
        if (!f && (cellEnd == 0 || editor.getLineHeight() == 0)) {
            editor.setLineHeight(-1);
            w.setSelection(0, w.getPosition(0));
        }

        editor.sortedComments(true);
    }

    @Override
    public void release() {

        // Only a command whose last pass removed the comment hands it to DoorsObject.apply over
        // the range from 65 to the document size. A missing host or document skips this.
        // References are cleared either way, so the command can't be run again after release.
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
