package app.command2;

import sheet.edit.Command;
import app.sheet.edit5.SheetEditor;
import app.imagecache.DocumentModel;

/**
 * Rebuilds the groups of the document either on redo or on undo, depending on
 * the flag given at construction.
 */
public final class ControllerLockCommand extends Command {

    private DocumentModel controller;
    private boolean lockOnRedo;

    /**
     * With redo true the groups are rebuilt on redo; with false they are rebuilt on undo.
     */
    public ControllerLockCommand(DocumentModel controller, boolean redo) {
        this.controller = controller;
        this.lockOnRedo = redo;
    }

    @Override
    public void release() {
        // The controller is dropped before the base release runs.
        this.controller = null;
        super.release();
    }

    @Override
    public boolean undo() {
        // The rebuild runs before the base undo or redo, whatever that call returns.
        if (!lockOnRedo) {
        	SheetEditor.rebuildGroups(controller);
        }
        return super.undo();
    }

    @Override
    public boolean redo() {
    	if (lockOnRedo) {
    		SheetEditor.rebuildGroups(controller);
        }
        return super.redo();
    }
}
