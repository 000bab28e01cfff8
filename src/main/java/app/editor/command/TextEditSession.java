/*
 * Narrows the ShapeEditor text-edit flow so that submitted text reaches the superclass only while
 * isEditing() is true; otherwise pendingCount is reset to zero and the text is dropped. It also
 * lets callers empty and drop the shared buffer, turns finishEdit into a no-op, and routes removal
 * to removeQuietly.
 */
package app.editor.command;

import emo.system.AppContext2;

import app.attrs.ShapeEditor;
import app.doc.model.DocumentModel;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;

/**
 * 文本编辑管理器。
 * 
 */
public class TextEditSession extends ShapeEditor {
    /**
     * 文本编辑管理器的构造函数。
     * 
     * @param ctx 应用程序组件环境对象
     */
    public TextEditSession(AppContext2 ctx, int rattr, int cattr) {
        super(ctx, rattr, cattr);
    }

    @Override
    public synchronized void flush() {
        super.flush();
    }

    /**
     * 销毁缓冲区。
     */
    public void releaseBuffer() {
        // The item list is cleared before the reference is dropped, so any other holder of that
        // same list also sees it empty.
        if (buffer != null) {
            if (buffer.getItems() != null) {
                buffer.getItems().clear();
            }
            buffer = null;
        }
    }

    /**
     * 此处不做处理。
     */
    @Override
    public void finishEdit(String text) {

    }

    /**
     * 编辑列表为空时销毁缓冲区。
     */
    public void clearIfEmpty(DocumentModel doc){
        // The buffer is kept as long as the edit list holds at least one entry.
        if (getEditList().size()==0) {
            releaseBuffer();
        }
    }
    
    @Override
    public void submitText(String text) {
        // Outside editing, pending work is discarded so a later session starts from zero.
        if (!isEditing()) {
            pendingCount = 0;
            return;
        }
        super.submitText(text);
    }

    
    @Override
    public void submitCompoundText(CompoundEdit compound, String text) {
        if (!isEditing()) {
            pendingCount = 0;
            return;
        }
        // Same guard as submitText, applied to compound edits.
        super.submitCompoundText(compound, text);
    }
    
    @Override
    public void wrapPendingWith(String text, final String shapeId, final long shapeUid, final boolean enforce,
            final ActionList subEdit) {
        // Same guard again; no sub-edit is wrapped outside editing.
        if (!isEditing()) {
            pendingCount = 0;
            return;
        }
        super.wrapPendingWith(text, shapeId, shapeUid, enforce, subEdit);
    }
    
    
    
    @Override
    public void onRemove(DocumentModel doc, String text, int act) {
        // Removal goes through removeQuietly with the text and act unchanged.
        removeQuietly(text, act);
    }
}
