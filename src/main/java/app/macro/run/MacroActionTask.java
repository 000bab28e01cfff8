/*
 * Carries out the macro action for the node selected in the macro controller's tree. Compilation
 * is prepared first unless the run settings ask for a direct run. The node's type then picks the
 * path: type 9 shows a form module, type 23 runs an attribute's macro, type 261 shows a form
 * window, type 14 climbs to an enclosing type 9 node, and any other type opens the run dialog.
 * Action 187 is set to 1 on entry, and every return after preparation sets it back to 0 and clears
 * the shared MacroState.running flag.
 */
package app.macro.run;

import emo.macro.model.FormModelRef;
import emo.macro.model.MacroAttribute;
import emo.macro.model.MacroBinding;
import emo.macro.model.MacroDocument;
import emo.macro.model.BinderImpl;
import emo.macro.model.MacroTreeNode;
import emo.system.AppContext2;
import emo.system.ErrorLog;
import emo.system.MessageBox;

import app.desktop.FrameLayout;
import app.macro.desktop.MacroShell;
import app.desktop.MainFrame;
import app.script.runtime.MacroService;

import app.macro.run.MacroCompileHelper;
import app.macro.editor.compile.MacroCompileUtil;
import app.macro.ide.dialog.MacroRunDialog;

import java.io.FileNotFoundException;

class MacroActionTask extends Thread {
    private AppContext2 app;

    MacroActionTask(AppContext2 app) {
        this.app = app;
    }

    @Override
    public void run() {
        app.getActionManager().setState(187, 1);
        MainFrame mbsf = MainFrame.getInstance(app);
        try {
            // In direct-run mode preparation is skipped. If preparation fails, a missing file
            // shows message w10858 and any other exception is logged. Either way the task ends
            // after clearing only the running flag, leaving action 187 in state 1.
            if (!app.getRunSettings().isDirectRun()) {
                MacroCompileUtil.prepare();
            }
        } catch (Exception ex) {
            if (ex instanceof FileNotFoundException) {
                MessageBox.showMessage(mbsf, "w10858");
            } else {
                ErrorLog.log(ex);
            }
            MacroState.running = false;
            return;
        }
        mbsf.setOutputState(mbsf.getExtendedState());     //使输出窗口的状态跟主窗口一致
        // The controller supplies two things: the current item, which the form branches cast to a
        // form module reference, and the selected tree node, whose type decides the branch.
        BinderImpl tctrl = (BinderImpl) MacroService.getController();
        MacroBinding mb = tctrl.getCurrentItem();
        MacroTreeNode tn = tctrl.getSelectedNode();
        // With nothing selected there is no node type to branch on, so the run dialog is opened
        // and the task ends here.
        if (tn == null) {
            mbsf.getConsole().select(-1);
            new MacroRunDialog(app, mbsf, true, 1);
            MacroState.running = false;
            app.getActionManager().setState(187, 0);
            return;
        }
        int type = tn.getType();
        if (type == 9) {
            FormModelRef wmf = (FormModelRef) mb;
            try {
                // Updating is switched on, view refresh off and the frame disabled while the form
                // runs. Updating and refresh are restored after the catch even if evaluation
                // throws, but setEnabled(true) is reached only when no exception occurs.
                mbsf.setUpdating(true);
                MacroShell.setRefreshEnabled(false);
                mbsf.getConsole().select(-1);
                FrameLayout.showStatus(app, "当前状态: 正在编译...");
                mbsf.setEnabled(false);
                // Direct-run mode shows the form by reading the module's Show property for that
                // name, so there is no result to inspect.
                if (app.getRunSettings().isDirectRun()) {
                    wmf.getModule().getProperty(wmf.getName(), "Show");
                } else {
                    Object result = wmf.getModule().evaluate(wmf.getName() + ".show");
                    // Otherwise "<name>.show" is evaluated; a form named Form1 gives "Form1.show".
                    // On a null result the module's procedures are run if it has any, and
                    // otherwise the console is reset.
                    if (result == null) {
                        MacroDocument emi = wmf.getModule();
                        if (emi.getProcedures() != null) {
                            FrameLayout.run(app, emi);
                        } else {
                            MainFrame.getInstance(app).getConsole().reset();
                        }
                    }
                }
                mbsf.setEnabled(true);
            } catch (Exception e) {
            }
            mbsf.setUpdating(false);
            MacroShell.setRefreshEnabled(true);
        } else if (type == 23) {
            MacroAttribute attribute = (MacroAttribute) tn.getUserObject();
            // The controller checks the attribute's target before anything runs, and a refusal
            // shows message w10478.
            if (!MacroService.getController().canRunMacro(attribute.getTarget())) {
                MessageBox.showMessage(MainFrame.getInstance(app), "w10478");
            } else {
                String name = attribute.getName();    //获得模块的名称
                String text = attribute.getMacroText();
                if (text != null) {
                    // An out-of-date name is compiled first and runs only if compileAttribute
                    // reports success. An up-to-date name runs at once, and a null macro text does
                    // nothing.
                    if (MacroCompileUtil.isOutOfDate(name)) {//未经编译
                        FrameLayout.showStatus(app, "当前状态: 正在编译...");
                        if (MacroCompileUtil.compileAttribute(app, attribute, false)) {
                            MacroCompileHelper.run(app, text, attribute);
                        }
                    } else {
                        MacroCompileHelper.run(app, text, attribute);
                    }
                }
            }
        } else if (type == 261) {
            MacroFormWindow wfw = (MacroFormWindow) tn.getUserObject();
            String name = wfw.getPath();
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
        } else if (type == 14) {
            int copyType;
            //沿父节点向上查找，遇到类型 8 则结束，遇到类型 9 则继续执行
            do {
                // Walks up one parent at a time. Reaching a type 8 node ends the task with the
                // flags reset, and reaching a type 9 node leaves the loop.
                tn = (MacroTreeNode) tn.getParent();
                copyType = tn.getType();
                if (copyType == 8) {
                    MacroState.running = false;
                    app.getActionManager().setState(187, 0);
                    return;
                }
            } while (copyType != 9);
            // The module shown is still the controller's current item, not one read from the
            // ancestor found above. This path always evaluates "<name>.show", even in direct-run
            // mode.
            FormModelRef wmf = (FormModelRef) mb;
            try {
                mbsf.setUpdating(true);
                MacroShell.setRefreshEnabled(false);
                mbsf.getConsole().select(-1);
                FrameLayout.showStatus(app, "当前状态: 正在编译...");
                mbsf.setEnabled(false);
                Object result = wmf.getModule().evaluate(wmf.getName() + ".show");
                if (result == null) {
                    MacroDocument emi = wmf.getModule();
                    if (emi.getProcedures() != null) {
                        FrameLayout.run(app, emi);
                    } else {
                        MainFrame.getInstance(app).getConsole().reset();
                    }
                }
                mbsf.setEnabled(true);
            } catch (Exception e) {
            }
            mbsf.setUpdating(false);
            MacroShell.setRefreshEnabled(true);
        } else {
            mbsf.getConsole().select(-1);
            new MacroRunDialog(app, mbsf, true, 1);
        }
        // Clearing the flag lets MacroThreadManager accept the next start request.
        MacroState.running = false;
        app.getActionManager().setState(187, 0);
    }
}
