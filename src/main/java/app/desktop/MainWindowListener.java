/*
 * Handles activation, deactivation and closing for one MainFrame. Activation in mode 1 makes the
 * frame the active window, reapplies the delay setting and reactivates the shared MacroState, then
 * syncs enabled state to a permission flag and replays pending macro-tree selections. Deactivation
 * only deactivates that shared state. Closing stops all macro runs and then either closes the
 * frame or hides a dialog and resets the console, depending on mode.
 */
package app.desktop;

import emo.ebeans.EDialog;
import emo.macro.model.DocumentController;
import emo.macro.model.MacroDocument;
import emo.macro.model.BinderImpl;
import emo.system.AppContext2;
import app.macro.menu.Config;
import app.macro.run.MacroState;
import app.script.engine.editor.MacroEditor;
import app.macro.editor.view.MacroExecutor;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.tree.TreePath;

class MainWindowListener extends WindowAdapter {

    /**
     * Only the value 1 runs the activation logic and closes the frame on close; any other value
     * skips activation and takes the auxiliary close path.
     */
    private int mode;

    private MainFrame window;

    MainWindowListener(MainFrame window, int mode) {
        this.window = window;
        this.mode = mode;
    }

    /**
     * 窗口停用
     */
    @Override
    public void windowDeactivated(WindowEvent e) {
        MacroState.getInstance().deactivate();
    }

    /**
     * windowActivated
     */
    @Override
    public void windowActivated(WindowEvent e) {
        AppContext2 appContext = app.desktop.AppContext2.getAppContext();

        if (mode == 1) {
            // Elapsed ms since appContext.timestamp: with timestamp 1000 and now 1150, c is 150
            // and activation is ignored; at now 1300, c is 300 and it proceeds. A negative c, with
            // the clock behind, is not skipped.
            long c = System.currentTimeMillis() - appContext.timestamp;
            if (c >= 0 && c < 200) {
                return; //距记录时间不足 200 毫秒时不处理
            }

            AppContext2.activeWindow = window;

            DelayTimer.applySetting(DelayTimer.currentSetting());

            MacroState.getInstance().activate();

            // 工作簿内容为空时不再处理
            if (appContext.getWorkbook().getContent() == null) {
                return;
            }

            // Permission 187 drives both the frame and the config dialog, and the dialog is only
            // touched while dialog 3 is shown; the frame is disabled first but enabled last.
            boolean styleEnabled = appContext.getPermissions().isEnabled(187);
            boolean isUIDialog = app.desktop.AppContext2.isDialogShown(3);
            EDialog dlg = Config.getDialog(appContext);
            if (!styleEnabled) {
                window.setEnabled(false); // 禁用文档窗口
                if (isUIDialog) {
                    dlg.setEnabled(false);
                }
            } else {
                if (isUIDialog) {
                    dlg.setEnabled(true);
                }
                window.setEnabled(true); // 启用文档窗口
            }

            // 根据以前的记录，将编辑宏窗口设置为某一页面
            BinderImpl macroTreeController = (BinderImpl) app.desktop.AppContext2.getController();
            if (macroTreeController != null) {
                Vector clearVector = macroTreeController.getChildNodes();
                Vector pathSelectVector = macroTreeController.getExtraNodes();
                // Both vectors are read by the same index, and the path vector may be shorter,
                // hence the size check below.
                for (int i = 0; i < clearVector.size(); i++) {
                    MacroEditor me = (MacroEditor) clearVector.get(i);
                    MacroDocument md = me.getMacroDocument();
                    if (md == null) {
                        continue;
                    }
                    DocumentController dc = (DocumentController) macroTreeController.getDocumentControllers().get(md.getTarget());
                    // A stored tree path wins: focus the navigator, select it and refresh.
                    // Otherwise show the RecordMacros node of the target's document controller.
                    if (i < pathSelectVector.size() && pathSelectVector.get(i) != null) {
                        MainFrame.getInstance(appContext).getNavigator().requestFocus();
                        macroTreeController.getTreeSelectionModel().setSelectionPath((TreePath) pathSelectVector.get(i));
                        DelayTimer.updateView(appContext, false, null);
                        continue;
                    } else {
                        if (dc == null) {
                            continue;
                        }

                        macroTreeController.showNode(dc.findNode("RecordMacros"));
                    }
                }
                // Both lists are cleared, so pending selections replay only on this activation.
                clearVector.clear();
                pathSelectVector.clear();
            }
        }
    }

    /**
     * 按下关闭按钮时触发
     */
    @Override
    public void windowClosing(WindowEvent e) {
        AppContext2 appContext = app.desktop.AppContext2.getAppContext();

        // Runs are stopped and exit code -1 is set on the main frame's console whatever the mode.
        MacroExecutor.getInstance().stopAll();
        //设置主控接口的停止退出状态。
        app.desktop.AppContext2.getMainFrame(appContext).getConsole().setExitCode(-1);
        if (mode == 1) {
            //主界面
            window.closeFrame(appContext);
        } else {
            //辅助的运行等窗口
            app.desktop.AppContext2.getController().saveOutputBounds(window.getOutputFrame().getBounds());
            app.desktop.AppContext2.showDialog(appContext, 2, false);
            //重置主控接口的停止退出状态。
            window.getConsole().reset();
            // The exit code is set after reset, so the console ends with -1 whatever reset leaves.
            window.getConsole().setExitCode(-1);

        }
    }

}
