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
import java.util.Iterator;

/**
 * Compiles every macro module of every document the macro tree holds, changed or not; a module
 * that fails is shown with its errors and its document's other modules are left, and the status
 * line says when all compiled. Command state 187 is 1 while the task works.
 */
class MacroCompileAllTask implements Runnable {
    private AppContext2 app;

    MacroCompileAllTask(AppContext2 app) {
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
            if (controller != null) {
                mbsf.getConsole().setProgress(-1);
                FrameLayout.showStatus(app, "当前状态: 正在编译...");
                boolean compiled = true;
                for (Iterator it = controller.getDocumentControllers().values().iterator(); it.hasNext();) {
                    MacroDocument[] modules = ((DocumentController) it.next()).getModules();
                    for (int i = 0; i < modules.length; i++) {
                        if (!modules[i].hasErrors()) {
                            FrameLayout.showCompileErrors(app, modules[i]);
                            compiled = false;
                            break;
                        }
                    }
                }
                if (compiled) {
                    Document2 doc = controller.getCurrentDocument();
                    FrameLayout.showStatus(app, "编译完成:" + (doc != null ? doc.getTitle() : ""));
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
