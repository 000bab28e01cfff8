/*
 * Opens or compiles the macro tree's selected node, as a Runnable, once MacroCompileUtil.prepare
 * succeeds. Type 22 nodes are opened and type 8 nodes compiled, each after
 * MacroCompileUtil.prepareNode. File path and folder nodes hand a path string to
 * MacroState.openFileByName. Any other type does nothing, and MacroState.busy is cleared before
 * each return.
 */
package app.macro.run;

import emo.macro.model.MacroTreeNode;
import emo.macro.model.BinderImpl;
import emo.system.AppContext2;
import emo.system.ErrorLog;
import emo.system.MessageBox;

import app.desktop.MainFrame;
import app.macro.editor.compile.MacroCompileUtil;

import java.io.FileNotFoundException;

/**
 * 打开文件一线程执行类
 */
class OpenFileTask implements Runnable {
    private AppContext2 owner;

    OpenFileTask(AppContext2 aThis) {
        owner = aThis;
    }

    @Override
    public void run() {

        MainFrame mainFrame = app.desktop.AppContext2.getMainFrame(owner);
        try {
            // A FileNotFoundException shows the w10858 message and anything else is logged; either
            // way busy is cleared and the task stops.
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
        // prepareNode always runs on the node before openNode or compileNode reads it.
        if (nodeType == 22) {
            MacroCompileUtil.prepareNode(node);
            MacroCompileUtil.openNode(owner, node);
        } else if (nodeType == 257) { //文件路径节点
            String fileName = (String) node.getUserObject();
            state.openFileByName(fileName);
        } else if (nodeType == 260) { //文件夹节点
            MacroFolder folder = (MacroFolder) node.getUserObject();
            state.openFileByName(folder.getPath());
        }
        else if (nodeType == 8) {
            MacroCompileUtil.prepareNode(node);
            MacroCompileUtil.compileNode(owner, node);
        }
        MacroState.busy = false;
    }


}
