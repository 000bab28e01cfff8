/*
 * Ties a text shape's selection to one direction of undo and redo. When the redo flag matches the
 * direction being run, selectShape ends the shape's text editing, fits its text, selects it
 * through the mediator and posts a SlideEvent from the shape's parent. In the other direction only
 * the active text editor, or the sheet found from the shape, is refreshed. release drops the
 * context and shape.
 */
package app.command2;

import app.border2.TableHelper;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.editor.input.TextContent;
import app.shape.draw.TextAutoFitter;
import app.view.layout.SheetContext;
import app.view.layout.event.SlideEvent;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import sheet.edit.Command;

public final class ShapeSelectAction extends Command {
    private SheetContext host;
    private ISolidObject shape;
    /**
     * 前后状态
     */
    private boolean redo;
    /**
     * 构造命令对象-关联批注对象选择。
     *
     * @param guest 当前文档编辑器
     * @param comment 当前选中的批注对象
     * @param redo 是否在重做命令时选择该批注
     */
    public ShapeSelectAction(SheetContext guest, ISolidObject comment, boolean redo) {
        host = guest;
        shape = comment;
        this.redo = redo;
    }
    /**
     * 重做操作。
     */
    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        if(!redo) {
            // Falls back to the sheet found from the shape when the context has no active editor;
            // the result is refreshed without a null check.
            TextEditor tripper2 = EditorHelper.getActiveEditor(host.getSystemContext());
            if(tripper2 == null) {
                tripper2 = TableHelper.getSheetFromObject(shape);
            }
            tripper2.refresh();
        }
        if (redo) {
            selectShape();
        }
        return true;
    }
    /**
     * 撤销操作。
     */
    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        if(redo) {
            TextEditor tripper2 = EditorHelper.getActiveEditor(host.getSystemContext());
            if(tripper2 == null) {
                tripper2 = TableHelper.getSheetFromObject(shape);
            }
            tripper2.refresh();
        }
        if (!redo) {
            selectShape();
        }
        return true;
    }

    private void selectShape() {
        // The shape's data must be TextContent, or the cast throws ClassCastException.
        TextContent data = ((TextContent)shape.getDataByPointer());
        data.finishEditing();
        IShapeMediator mediator = host.getMediator();
        // Fitting and selecting are skipped without a mediator, but the event is still posted.
        if (mediator != null) {
            TextAutoFitter.adjustTextSize(shape, mediator.getView(), 2);
            mediator.select(shape, true);
        }
        SlideEvent event = new SlideEvent(shape.getParent(), 354);
        host.setActionSink(event);
    }

    @Override
    public void release() {
        super.release();
        host = null;
        shape = null;
    }
}
