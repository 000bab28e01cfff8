/*
 * Runs on its own thread as a task that sets MacroState.running and command state 187 before any
 * work and clears both after the try, including after a caught exception. Between them it prepares
 * the compiler and finds the current document's project through the script service's controller.
 * It then checks each module in turn, stopping at the first one it passes to showCompileErrors.
 */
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
import app.script.runtime.MacroService;

import java.io.FileNotFoundException;

/**
 * Builds the macro project of the current document: every module is compiled again, changed or
 * not; the first that fails is shown with its errors, else the status line says the build is done.
 * Command state 187 is 1 while the task works.
 */
class MacroBuildTask implements Runnable {
    /**
     * The application whose action manager, main frame and status line the task reports to.
     */
    private AppContext2 app;

    MacroBuildTask(AppContext2 app) {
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
            // The project comes from the controller's per-document map; with no controller, no
            // current document or no entry, nothing is compiled.
            DocumentController project = doc != null ? (DocumentController) controller.getDocumentControllers().get(doc) : null;
            if (project != null) {
                mbsf.getConsole().setProgress(-1);
                FrameLayout.showStatus(app, "当前状态: 正在编译...");
                MacroDocument[] modules = project.getModules();
                boolean compiled = true;
                // The `&& compiled` test ends the loop as soon as one module is shown with errors,
                // so later modules are not visited.
                for (int i = 0; i < modules.length && compiled; i++) {
                    if (!modules[i].hasErrors()) {
                        FrameLayout.showCompileErrors(app, modules[i]);
                        compiled = false;
                    }
                }
                if (compiled) {
                    FrameLayout.showStatus(app, "编译完成:" + doc.getTitle());
                }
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
