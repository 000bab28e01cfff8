/*
 * Carries out a command on the macro tree's selected node, as a Runnable, once
 * MacroCompileUtil.prepare succeeds. Attribute nodes are compiled through compileAttribute when
 * isOutOfDate reports their name. File path, folder and window nodes open through
 * MacroState.openFile and openForm. Main modules, and plain modules through their nearest type 9
 * ancestor, show compile errors or a finished or already-compiled status. MacroState.busy is
 * cleared before each return, and the main frame's enabled state is never changed here.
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
 * 宏树结构命令任务类
 */
class TreeCommandTask implements Runnable {
    private AppContext2 owner;

    TreeCommandTask(AppContext2 aThis) {
        owner = aThis;
    }

    @Override
    public void run() {

        MainFrame mainFrame = app.desktop.AppContext2.getMainFrame(owner);

        // A FileNotFoundException shows the w10858 message and anything else is logged; the task
        // then stops with busy cleared.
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
        // work.
        if(node == null){
            MacroState.busy = false;
            owner.getCommands().dispatch(187, 0);
            return;
        }

        int nodeType = node.getType();
        MacroState state = MacroState.getInstance();
        if (nodeType == 23) { //属性节点
            MacroAttribute attr = (MacroAttribute) node.getUserObject();
            String sourceName = attr.getName();
            // The name goes to setCurrentName before isOutOfDate is asked about it, and both
            // module branches below keep this order.
            MacroCompileUtil.setCurrentName(sourceName);
            // An out-of-date attribute gets the compiling status and a compile with the flag true.
            // Otherwise the status says it was already compiled and no file was created, followed
            // by the target's title.
            if (MacroCompileUtil.isOutOfDate(sourceName)) { //判断是否需要编译...
                FrameLayout.showStatus(owner, "当前状态: 正在编译...");
                MacroCompileUtil.compileAttribute(owner, attr, true);
            } else { //显示已经编译
                String status = "已经编译过，没有文件被创建。" + attr.getTarget().getTitle();
                FrameLayout.showStatus(owner, status);
            }
        } else if (nodeType == 257) { //文件路径节点
            // A file path node holds the path string itself; a folder node holds a MacroFolder
            // whose path is opened the same way.
            String fileName = (String) node.getUserObject();
            state.openFile(new File(fileName));
        } else if (nodeType == 260) { //文件夹节点
            MacroFolder folder = (MacroFolder) node.getUserObject();
            state.openFile(new File(folder.getPath()));
        } else if (nodeType == 261) { //窗口节点
            MacroFormWindow formWindow = (MacroFormWindow) node.getUserObject();
            FrameLayout.showStatus(owner, "当前状态: 正在编译...");
            state.openForm(formWindow);
        } else if (nodeType == 9) { //主模块节点

            FormModelRef obj = (FormModelRef) node.getUserObject();
            MacroDesktop desktop = obj.getModule();

            String aName = desktop.getName();
            MacroCompileUtil.setCurrentName(aName);
            if (MacroCompileUtil.isOutOfDate(aName)) {
                // Exceptions from these display calls are caught and dropped, so busy is still
                // cleared at the end.
                try {
                    mainFrame.getConsole().setProgress(-1);
                    FrameLayout.showStatus(owner, "当前状态: 正在编译...");
                    if (!desktop.isCompiled()) {
                        FrameLayout.showCompileErrors(owner, desktop);
                    } else { //显示已经编译
                        String status = "编译完成:" + desktop.getTarget().getTitle();
                        FrameLayout.showStatus(owner, status);
                    }
                } catch (Exception e) {
                }
            } else { //显示已经编译
                String status = "已经编译过，没有文件被创建。" + desktop.getTarget().getTitle();
                FrameLayout.showStatus(owner, status);
            }
        } else if (nodeType == 14) { //模块节点：向上查找所属的主模块

            // The selected module node is not used itself; the loop climbs parents until a type 9
            // node gives the FormModelRef. A type 8 parent instead ends the task with busy cleared
            // and nothing compiled, while a module with a type 9 parent is resolved in one step.
            FormModelRef obj = null;
            MacroTreeNode hasDesktopNode = node;
            do {
                hasDesktopNode = (MacroTreeNode) hasDesktopNode.getParent();
                nodeType = hasDesktopNode.getType();
                if (nodeType == 8) {
                    MacroState.busy = false;
                    return;
                }
                if (nodeType == 9) {
                    obj = (FormModelRef) hasDesktopNode.getUserObject();
                    break;
                }
            } while (true);
            // The found main module is handled just as in the type 9 branch above.
            MacroDesktop desktop = obj.getModule();

            String aName = desktop.getName();
            MacroCompileUtil.setCurrentName(aName);
            if (MacroCompileUtil.isOutOfDate(aName)) {
                try {
                    mainFrame.getConsole().setProgress(-1);
                    FrameLayout.showStatus(owner, "当前状态: 正在编译...");
                    if (!desktop.isCompiled()) {
                        FrameLayout.showCompileErrors(owner, desktop);
                    } else { //显示已经编译
                        String status = "编译完成:" + desktop.getTarget().getTitle();
                        FrameLayout.showStatus(owner, status);
                    }
                } catch (Exception e) {
                }

            } else { //显示已经编译
                String status = "已经编译过，没有文件被创建。" + desktop.getTarget().getTitle();
                FrameLayout.showStatus(owner, status);
            }
        }
        // Also reached when the node type matches no branch, so such nodes only clear busy.
        MacroState.busy = false;
    }

}
