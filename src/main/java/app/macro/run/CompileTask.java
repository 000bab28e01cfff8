/*
 * Compiles the node selected in the macro tree, as a Runnable, once MacroCompileUtil.prepare
 * succeeds. The code branches on the node's type. Main modules, and plain modules through their
 * nearest type 9 ancestor, report compile errors or a status. Attributes go to compileAttribute
 * when out of date. File and folder paths go to MacroState.compileFile, and windows go to
 * compileForm. MacroState.busy is cleared before each return, and the main frame stays disabled
 * while the branch runs.
 */
package app.macro.run;

import emo.macro.model.MacroTreeNode;
import emo.macro.model.FormModelRef;
import emo.macro.model.BinderImpl;
import emo.macro.model.MacroAttribute;
import emo.macro.model.MacroDesktop;
import emo.system.AppContext2;
import emo.system.MessageBox;
import emo.system.ErrorLog;

import app.desktop.MainFrame;
import app.desktop.FrameLayout;
import app.macro.editor.compile.MacroCompileUtil;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 编译文件线程执行类
 */
class CompileTask implements Runnable {
    private AppContext2 owner;

    CompileTask(AppContext2 aThis) {
        owner = aThis;
    }

    @Override
    public void run() {

        MainFrame mainFrame = app.desktop.AppContext2.getMainFrame(owner);

        // Preparation must succeed before any node is read. A FileNotFoundException shows the
        // w10858 message, any other exception is logged, and the task stops with busy cleared; the
        // frame has not been disabled yet.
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

        BinderImpl controller = (BinderImpl) app.desktop.AppContext2.getController();
        MacroTreeNode node = controller.getSelectedNode();
        // With nothing selected, busy is cleared and command 187 is dispatched in place of any
        // compile.
        if(node == null){
            MacroState.busy = false;
            owner.getCommands().dispatch(187, 0);
            return;
        }
        int nodeType = node.getType();
        MacroState state = MacroState.getInstance();
        // From here on, each normal exit sets the frame enabled again.
        mainFrame.setEnabled(false);
        if (nodeType == 9) { //主模块节点
            FormModelRef obj = (FormModelRef) node.getUserObject();
            MacroDesktop desktop = obj.getModule();
            // Only an out-of-date module gets the compiling status. It then shows the compile
            // errors when isCompiled is false, or else a finished status with the target's title.
            // An up-to-date module only reports that it was already compiled and no file was
            // created.
            if (MacroCompileUtil.isOutOfDate(desktop.getName())) {
                // Exceptions from these display calls are caught and dropped, so control still
                // reaches the flag resets at the end.
                try {
                    mainFrame.getConsole().setProgress(-1);
                    FrameLayout.showStatus(owner, "当前状态: 正在编译...");
                    if (!desktop.isCompiled()) {
                        FrameLayout.showCompileErrors(owner, desktop);
                    } else { //显示已经编译
                        FrameLayout.showStatus(owner, "编译完成:" + desktop.getTarget().getTitle());
                    }
                } catch (Exception e) {
                }
            } else { //显示已经编译
                FrameLayout.showStatus(owner, "已经编译过，没有文件被创建。" + desktop.getTarget().getTitle());
            }
        } else if (nodeType == 23) { //属性节点
            MacroAttribute attr = (MacroAttribute) node.getUserObject();
            if (MacroCompileUtil.isOutOfDate(attr.getName())) { //判断是否需要编译...
                FrameLayout.showStatus(owner, "当前状态: 正在编译...");
                MacroCompileUtil.compileAttribute(owner, attr, true);
            } else { //显示已经编译
                FrameLayout.showStatus(owner, "已经编译过，没有文件被创建。" + attr.getTarget().getTitle());
            }
        } else if (nodeType == 257) { //文件路径节点
            String fileName = (String) node.getUserObject();
            state.compileFile(new File(fileName));
        } else if (nodeType == 260) { //文件夹节点
            MacroFolder folder = (MacroFolder) node.getUserObject();
            state.compileFile(new File(folder.getPath()));
        } else if (nodeType == 261) { //窗口节点
            MacroFormWindow formWindow = (MacroFormWindow) node.getUserObject();
            FrameLayout.showStatus(owner, "当前状态: 正在编译...");
            state.compileForm(formWindow);
        } else if (nodeType == 14) { //模块节点：向上查找所属的主模块

            // The selected module node is not compiled itself; the loop climbs its parents until a
            // type 9 node yields the FormModelRef. For example, a module whose parent has type 9
            // is resolved in one step, while a type 8 parent ends the task with busy cleared, the
            // frame re-enabled and nothing compiled.
            FormModelRef obj = null;
            MacroTreeNode nodeDesktop = node;
            do {
                nodeDesktop = (MacroTreeNode) nodeDesktop.getParent();
                nodeType = nodeDesktop.getType();
                if (nodeType == 8) {
                    MacroState.busy = false;
                    mainFrame.setEnabled(true);
                    return;
                }
                if (nodeType == 9) {
                    obj = (FormModelRef) nodeDesktop.getUserObject();
                    break;
                }
            } while (true);
            // The found main module is handled just as in the type 9 branch above.
            MacroDesktop desktop = obj.getModule();
            if (MacroCompileUtil.isOutOfDate(desktop.getName())) {
                try {
                    mainFrame.getConsole().setProgress(-1);
                    FrameLayout.showStatus(owner, "当前状态: 正在编译...");
                    if (!desktop.isCompiled()) {
                        FrameLayout.showCompileErrors(owner, desktop);
                    } else { //显示已经编译
                        FrameLayout.showStatus(owner, "编译完成:" + desktop.getTarget().getTitle());
                    }
                } catch (Exception e) {
                }

            } else { //显示已经编译
                FrameLayout.showStatus(owner, "已经编译过，没有文件被创建。" + desktop.getTarget().getTitle());
            }


        }
        // Also reached when the node type matches no branch, so such nodes only restore the flags.
        MacroState.busy = false;
        mainFrame.setEnabled(true);
    }


}
