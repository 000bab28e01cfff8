package app.macro.run;

import emo.macro.model.MacroAttribute;
import emo.macro.model.EventDispatcher;
import emo.macro.model.MacroDocument;
import emo.system.AppContext2;
import emo.system.ErrorLog;
import emo.system.MessageBox;

import app.desktop.MainFrame;
import app.desktop.FrameLayout;
import app.desktop.ActiveDocument2;
import app.macro.editor.compile.MacroCompileUtil;

import app.script.engine.editor.MacroEditor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * 宏编译线程执行类
 */
class MacroCompileHelper implements Runnable {
    private AppContext2 owner;

    MacroCompileHelper(AppContext2 aThis) {
        this.owner = aThis;
    }

    /**
     * Compiles the active document, not the tree selection. There is no selection check, so
     * command 187 is never sent from here.
     */
    @Override
    public void run() {

        MainFrame mainFrame = app.desktop.AppContext2.getMainFrame(owner);

        try {
            MacroCompileUtil.prepare();
        } catch (Exception e) {
            if (e instanceof FileNotFoundException) {
                MessageBox.showMessage(mainFrame, "w10858");
            } else {
                ErrorLog.log(e);
            }
            MacroState.busy = false;
            return;
        }

        // A document that is neither a MacroEditor nor a MacroNodeHolder is skipped, and only the
        // busy flag is cleared.
        ActiveDocument2 doc = FrameLayout.getActiveDocument();
        MacroState state = MacroState.getInstance();

        if (doc instanceof MacroEditor) {
            MacroDocument arc_doc = ((MacroEditor) doc).getMacroDocument();

            // Kind 17 has no out-of-date check. The status depends only on isCompiledOk.
            if (arc_doc.getModuleIndex() == 17) {
                try {
                    mainFrame.getConsole().setProgress(-1);
                    FrameLayout.showStatus(owner, "当前状态: 正在编译...");
                    if (!arc_doc.isCompiledOk()) {
                        FrameLayout.showCompileErrors(owner, arc_doc);
                    } else { //显示已经编译
                        String status = "编译完成:" + arc_doc.getTarget().getTitle();
                        FrameLayout.showStatus(owner, status);
                    }

                } catch (Exception e) {
                }

            } else if (arc_doc.getModuleIndex() == 30) { //属性文档
                // A kind 30 document is cast to MacroAttribute.
                MacroAttribute attr = (MacroAttribute) arc_doc;
                if (MacroCompileUtil.isOutOfDate(attr.getName())) { //判断是否需要编译...
                    FrameLayout.showStatus(owner, "当前状态: 正在编译...");
                    MacroCompileUtil.compileAttribute(owner, attr, true);
                } else { //显示已经编译
                    String status = "已经编译过，没有文件被创建。" + attr.getTarget().getTitle();
                    FrameLayout.showStatus(owner, status);
                }

            }

        } else if (doc instanceof MacroNodeHolder) {
            // Form holders compile their form window and show progress first.
            mainFrame.getConsole().setProgress(-1);
            MacroFormWindow formWindow = ((MacroNodeHolder) doc).getFormWindow();
            FrameLayout.showStatus(owner, "当前状态: 正在编译...");
            state.compileForm(formWindow);
        }

        // Cleared after every branch, including skipped documents.
        MacroState.busy = false;
    }

    /**
     * The code of a form script file, or null when the file cannot be read.
     */
    static String getFormCode(String path) {
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Runs the code of a module in the script engine, with the application and the module's
     * document at hand; an error of the script is shown in the module's window.
     */
    static void run(AppContext2 app, String text, MacroAttribute attribute) {
        try {
            bsh.Interpreter interpreter = new bsh.Interpreter();
            interpreter.set("application", app);
            interpreter.set("document", attribute.getTarget());
            interpreter.eval(text);
        } catch (bsh.EvalError e) {
            EventDispatcher.reportError(e.getErrorLineNumber(), e.getMessage(), attribute);
        }
    }

    /**
     * Runs the code of a form script in the script engine, with the application at hand, so the
     * form shows itself; an error of the script goes to the status line.
     */
    static void showForm(AppContext2 app, String text, MacroFormWindow window) {
        try {
            bsh.Interpreter interpreter = new bsh.Interpreter();
            interpreter.set("application", app);
            interpreter.eval(text);
        } catch (bsh.EvalError e) {
            FrameLayout.showStatus(app, window.getFileName() + ": " + e.getMessage());
        }
    }
}
