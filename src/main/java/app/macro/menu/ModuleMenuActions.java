/*
 * Maps three module-menu ids to dialogs of the macro editor, all of them modal over the main
 * frame. Id 80 opens the expression dialog for the grid of the main frame's editor. Id 81 opens
 * the data-definition dialog. Id 82 checks the controller's state to decide between editing the
 * current function by name and creating a new one. Any other id returns false.
 */
package app.macro.menu;

import emo.ebeans.EMenuItem;
import emo.ebeans.data.Methods;
import emo.macro.model.MacroController;

import app.desktop.AppContext2;
import app.macro.editor.dialog.ExpressionDialog;
import app.macro.editor.dialog.FunctionCreateDialog;
import app.macro.editor.dialog.FunctionEditDialog;
import app.macro.editor.dialog.data.DataDefinitionDialog;
import app.macro.editor.grid.MacroGrid;

public class ModuleMenuActions extends Methods{
    @Override
    public boolean perform(int aId, int hint, EMenuItem item, int selFrameID, int frameCount){
        boolean returnValue = true;
        switch (aId){
            case 80:
                // The grid is taken from the editor of the current main frame, so the expression
                // dialog works on that editor's grid.
                MacroGrid grid = AppContext2.getMainFrame(mainControl).getEditor().getGrid();
                new ExpressionDialog(mainControl, AppContext2.getMainFrame(mainControl), true, grid);
                break;
            case 81:
                new DataDefinitionDialog(mainControl,AppContext2.getMainFrame(mainControl),true);
                break;
            case 82:
                MacroController controller = AppContext2.getController();
                String name = controller.getCurrentName();
                boolean canNotRename = controller.isRenameDisabled();
                boolean isTmp = controller.isTemporary();
                // The edit dialog opens only when renaming is disabled and the item is not
                // temporary. For example, a temporary item with renaming disabled still gets the
                // create dialog, and so does any item that can be renamed.
                if(canNotRename && !isTmp) {
                    new FunctionEditDialog(mainControl,AppContext2.getMainFrame(mainControl), true, name);
                } else {
                    new FunctionCreateDialog(AppContext2.getMainFrame(mainControl), true);
                }
                break;
            default:
                // An id that is not handled here returns false, while the three handled ids return
                // true.
                returnValue = false;
                break;
        }
        return returnValue;
    }
}
