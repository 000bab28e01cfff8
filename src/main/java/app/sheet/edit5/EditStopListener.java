/*
 * Undo command whose undo and redo both end text editing in the mediator's current shape view, but
 * only while the object being edited is a body placeholder; both calls report success either way.
 */
package app.sheet.edit5;

import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;

import app.shape.draw.ShapeUtil;
import app.slide.view.EditMediator;

import sheet.edit.Command;

class EditStopListener extends Command {
    private EditMediator view;

    public EditStopListener(EditMediator var1) {
        this.view = var1;
    }

    @Override
    public boolean undo() {
        this.stopEditing();
        return true;
    }

    @Override
    public boolean redo() {
        this.stopEditing();
        return true;
    }

    private void stopEditing() {
        // After dispose the mediator is null, so undo and redo still return true but change
        // nothing.
        if (this.view != null && this.view.getView() != null) {
            ShapeView var1 = this.view.getView();
            ISolidObject var2 = var1.getEditObject();
            if (var2 != null && ShapeUtil.isBodyPlaceholder(var2)) {
                var1.stopEdit();
            }
        }

    }

    @Override
    public void dispose() {
        this.view = null;
    }
}
