package app.macro.run;

import emo.macro.model.BinderImpl;
import emo.macro.model.FormModelRef;
import emo.macro.model.MacroDocument;
import emo.macro.model.MacroTreeNode;
import emo.system.AppContext2;
import emo.system.ErrorLog;
import emo.system.MessageBox;

import app.desktop.FrameLayout;
import app.desktop.MainFrame;
import app.macro.editor.compile.MacroCompileUtil;
import app.macro.ide.dialog.MacroRunDialog;
import app.script.runtime.MacroService;

import java.io.FileNotFoundException;

/**
 * Executes the macro of the module selected in the macro tree (a form's node stands for its
 * module): the module is compiled when it changed, then the Run Macro dialog opens with the
 * module's first procedure selected. With no module selected the dialog opens at its first row.
 * Command state 187 is 1 while the task works.
 */
class MacroExecuteTask implements Runnable {
    private AppContext2 owner;

    MacroExecuteTask(AppContext2 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        MacroState.running = true;
        owner.getActionManager().setState(187, 1);
        MainFrame mbsf = MainFrame.getInstance(owner);
        try {
            MacroCompileUtil.prepare();
            BinderImpl controller = MacroService.getController();
            MacroTreeNode node = controller != null ? controller.getSelectedNode() : null;
            Object item = node != null ? node.getUserObject() : null;
            if (item instanceof FormModelRef) {
                item = ((FormModelRef) item).getModule();
            }
            mbsf.getConsole().select(-1);
            if (!(item instanceof MacroDocument)) {
                new MacroRunDialog(owner, mbsf, true, 1);
            } else {
                MacroDocument module = (MacroDocument) item;
                if (!app.desktop.AppContext2.canRunMacro(module.getTarget())) {
                    MessageBox.showMessage(mbsf, "w10478");
                } else if (!module.isCompiledOk()) {
                    FrameLayout.showCompileErrors(owner, module);
                } else {
                    FrameLayout.run(owner, module);
                }
            }
        } catch (FileNotFoundException ex) {
            MessageBox.showMessage(mbsf, "w10858");
        } catch (Exception ex) {
            ErrorLog.log(ex);
        }
        MacroState.running = false;
        owner.getActionManager().setState(187, 0);
    }
}
