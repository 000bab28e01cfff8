/*
 * Takes the code window in front, reads its caret offset and its module, and checks that the
 * module's target may run macros and that the module compiled. Among the module's procedures it
 * picks the one whose start is closest at or before the caret. It then runs that procedure by name
 * on a new thread of the run group, so this task returns without waiting for the macro. When the
 * front window is not a macro editor, nothing happens after the compile preparation.
 */
package app.macro.run;

import emo.macro.model.EventDispatcher;
import emo.macro.model.MacroDocument;
import emo.system.AppContext2;
import emo.system.ErrorLog;
import emo.system.MessageBox;

import app.desktop.ActiveDocument2;
import app.desktop.FrameLayout;
import app.desktop.MainFrame;
import app.macro.editor.compile.MacroCompileUtil;
import app.macro.support.CacheKey;
import app.script.engine.editor.MacroEditor;

import java.io.FileNotFoundException;
import java.util.Vector;

/**
 * Runs the procedure the caret stands in, in the code window in front: the module is compiled when
 * it changed, and the procedure runs on a thread of the run group. With the caret outside every
 * procedure the Run Macro dialog opens for the module. Command state 187 is 1 while the task works.
 */
class MacroPlayTask implements Runnable {
    private AppContext2 owner;

    MacroPlayTask(AppContext2 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        MacroState.running = true;
        owner.getActionManager().setState(187, 1);
        MainFrame mbsf = MainFrame.getInstance(owner);
        try {
            MacroCompileUtil.prepare();
            ActiveDocument2 front = FrameLayout.getActiveDocument();
            if (front instanceof MacroEditor) {
                final MacroDocument module = ((MacroEditor) front).getMacroDocument();
                int caret = ((MacroEditor) front).getEditorPane().getCaretPosition();
                if (!app.desktop.AppContext2.canRunMacro(module.getTarget())) {
                    MessageBox.showMessage(mbsf, "w10478");
                } else if (!module.isCompiledOk()) {
                    FrameLayout.showCompileErrors(owner, module);
                } else {
                    String procedure = null;
                    // Starting below zero lets a procedure that begins at offset 0 still be
                    // chosen.
                    int start = -1;
                    Vector names = module.getProcedures();
                    for (int i = 0; names != null && i < names.size(); i++) {
                        String name = (String) names.get(i);
                        int at = module.getLineCount(name);
                        // The value getLineCount gives for each name is compared with the caret,
                        // and the largest one not past it wins: with starts 0 and 120, a caret at
                        // 150 picks the second and a caret at 50 picks the first.
                        if (at <= caret && at > start) {
                            start = at;
                            procedure = name;
                        }
                    }
                    if (procedure == null) {
                        FrameLayout.run(owner, module);
                    } else {
                        // The anonymous Runnable needs a final copy, since procedure is assigned
                        // again in the loop.
                        final String call = procedure;
                        FrameLayout.showStatus(owner, "当前状态: 正在运行 " + module.getName() + "." + call);
                        new Thread(MacroThreadManager.getRunThreadGroup(), new Runnable() {
                            public void run() {
                                EventDispatcher.runMacro(new CacheKey(0, call), module);
                            }
                        }).start();
                    }
                }
            }
        } catch (FileNotFoundException ex) {
            MessageBox.showMessage(mbsf, "w10858");
        } catch (Exception ex) {
            ErrorLog.log(ex);
        }
        // This is reached after success and after either caught exception, so the flag and state
        // 187 are cleared even when running fails. A macro thread started above may still be
        // working.
        MacroState.running = false;
        owner.getActionManager().setState(187, 0);
    }
}
