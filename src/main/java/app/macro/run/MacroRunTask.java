package app.macro.run;

import emo.doors.Document2;
import emo.macro.model.BinderImpl;
import emo.macro.model.DocumentController;
import emo.macro.model.MacroDocument;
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
 * Runs the macro project of the current document: modules changed since they last compiled are
 * compiled, and when all compile (or the document has no project) the Run Macro dialog opens over
 * the editor's frame; a module that fails is shown with its errors. Command state 187 is 1 while
 * the task works.
 */
class MacroRunTask implements Runnable {
    private AppContext2 app;

    MacroRunTask(AppContext2 app) {
        this.app = app;
    }

    @Override
    public void run() {
        MacroState.running = true;
        app.getActionManager().setState(187, 1);
        MainFrame mbsf = MainFrame.getInstance(app);
        try {
            MacroCompileUtil.prepare();
            BinderImpl controller = MacroService.getController();
            Document2 doc = controller != null ? controller.getCurrentDocument() : null;
            DocumentController project = doc != null ? (DocumentController) controller.getDocumentControllers().get(doc) : null;
            MacroDocument[] modules = project != null ? project.getModules() : new MacroDocument[0];
            FrameLayout.showStatus(app, "当前状态: 正在编译...");
            boolean compiled = true;
            for (int i = 0; i < modules.length && compiled; i++) {
                if (!modules[i].isCompiledOk()) {
                    FrameLayout.showCompileErrors(app, modules[i]);
                    compiled = false;
                }
            }
            if (compiled) {
                mbsf.getConsole().select(-1);
                new MacroRunDialog(app, mbsf, true, 1);
            }
        } catch (FileNotFoundException ex) {
            MessageBox.showMessage(mbsf, "w10858");
        } catch (Exception ex) {
            ErrorLog.log(ex);
        }
        MacroState.running = false;
        app.getActionManager().setState(187, 0);
    }
}
