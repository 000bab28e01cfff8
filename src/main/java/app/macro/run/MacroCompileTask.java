/*
 * Compiles and runs, or shows, the macro in the active document. A MacroEditor's document picks
 * the path by its module index: 16 opens the run dialog, 30 compiles the attribute if it is out of
 * date and then runs it, and 17 shows its desktop's form module. A MacroNodeHolder supplies a form
 * window, which is compiled if out of date and then shown. Action 187 is set to 1 on entry and
 * back to 0 at the end along with MacroState.running. A failed preparation clears only the running
 * flag.
 */
package app.macro.run;

import emo.macro.model.FormModelRef;
import emo.macro.model.MacroAttribute;
import emo.macro.model.MacroDesktop;
import emo.macro.model.MacroDocument;
import emo.system.AppContext2;
import emo.system.ErrorLog;
import emo.system.MessageBox;

import app.desktop.ActiveDocument2;
import app.desktop.FrameLayout;
import app.macro.desktop.MacroShell;
import app.desktop.MainFrame;

import app.macro.run.MacroCompileHelper;
import app.macro.editor.compile.MacroCompileUtil;
import app.macro.ide.dialog.MacroRunDialog;
import app.script.engine.editor.MacroEditor;

import java.io.FileNotFoundException;

/**
 *编译或运行当前激活文档中的宏
 */
class MacroCompileTask extends Thread {

    private AppContext2 app;

    MacroCompileTask(AppContext2 app) {
        this.app = app;
    }

    @Override
    public void run() {
        app.getActionManager().setState(187, 1);
        MainFrame mbsf = MainFrame.getInstance(app);
        try {
            // Unlike MacroActionTask, preparation here always runs, whatever the direct-run
            // setting says.
            MacroCompileUtil.prepare();
        } catch (Exception ex) {
            if (ex instanceof FileNotFoundException) {
                MessageBox.showMessage(mbsf, "w10858");
            } else {
                ErrorLog.log(ex);
            }
            MacroState.running = false;
            return;
        }
        mbsf.setOutputState(mbsf.getExtendedState());        //使输出窗口的状态跟主窗口一致
        ActiveDocument2 tone = FrameLayout.getActiveDocument();
        // Other document types, and editor module indexes other than 16, 30 and 17, fall through
        // to the final reset without doing anything.
        if (tone instanceof MacroEditor) {
            MacroDocument mn = ((MacroEditor) tone).getMacroDocument();
            if (mn.getModuleIndex() == 16) {
                mbsf.getConsole().select(-1);
                new MacroRunDialog(app, mbsf, true, 1);
            } else if (mn.getModuleIndex() == 30) {
                // For index 30 the document object itself is cast to the attribute rather than
                // looked up.
                MacroAttribute attribute = (MacroAttribute) mn;
                String name = attribute.getName();    //获得模块的名称
                String text = attribute.getMacroText();
                if (text != null) {
                    //未经编译
                    if (MacroCompileUtil.isOutOfDate(name)) {
                        FrameLayout.showStatus(app, "当前状态: 正在编译...");
                        // Running happens only when compilation reports success.
                        if (MacroCompileUtil.compileAttribute(app, attribute, false)) {
                            MacroCompileHelper.run(app, text, attribute);
                        }
                    } else {
                        MacroCompileHelper.run(app, text, attribute);
                    }
                }
            } else if (mn.getModuleIndex() == 17) {
                // The desktop's form reference supplies the module. The frame is not disabled
                // here, and a null result with no procedures leaves the console as it is.
                FormModelRef wmf = ((MacroDesktop) mn).getFormRef();
                try {
                    mbsf.setUpdating(true);
                    MacroShell.setRefreshEnabled(false);
                    mbsf.getConsole().select(-1);
                    FrameLayout.showStatus(app, "当前状态: 正在编译...");
                    Object result = wmf.getModule().evaluate(wmf.getName() + ".show");
                    if (result == null) {
                        MacroDocument emi = wmf.getModule();
                        if (emi.getProcedures() != null) {
                            FrameLayout.run(app, emi);
                        }
                    }
                } catch (Exception e) {
                }
                // Updating and refresh are restored after the catch, whether or not evaluation
                // threw.
                mbsf.setUpdating(false);
                MacroShell.setRefreshEnabled(true);
            }
        } else if (tone instanceof MacroNodeHolder) {
            MacroFormWindow wfw = ((MacroNodeHolder) tone).getFormWindow();
            String name = wfw.getPath();
            // The form's code is looked up by the window's path; when it is null, nothing is
            // compiled or shown.
            String text = MacroCompileHelper.getFormCode(name);
            if (text != null) {
                //编译未经编译
                if (MacroCompileUtil.isOutOfDate(name)) {
                    FrameLayout.showStatus(app, "当前状态: 正在编译...");
                    if (MacroCompileUtil.compileForm(app, wfw, false)) {
                        MacroCompileHelper.showForm(app, text, wfw);
                    }
                } else {
                    MacroCompileHelper.showForm(app, text, wfw);
                }
            }
        }
        MacroState.running = false;
        app.getActionManager().setState(187, 0);
    }
}
