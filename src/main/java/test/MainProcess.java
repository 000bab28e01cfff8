/*
 * Entry points for test tools. main loads a class by name, and process maps key presses, with
 * Shift and Ctrl folded into the code, to test dialogs, viewers and per-application actions of the
 * context that owns the event source. If that context holds an ActionListener under the KeyEvent
 * class key, every key goes to that listener instead. Several commands act only while the
 * context's main frame is the active frame, and some branch on application type, where 0, 1 and 2
 * pick the spreadsheet, word-processing and presentation handlers.
 */
package test;

import emo.enative.JVMTI;
import emo.enative.Shell;
import emo.system.AppContext2;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import test.gs.HeapStatus;
import test.gs.MenuStateTracer;
import test.gs.Tracer;
import test.macro.MAProcess;
import test.pg.AdjustModelTool;
import test.pg.PGProcess;
import test.ss.SSProcess;
import test.wp.StyleManagerDlg;
import test.wp.WPProcess;

/**
 *  程序主入口
 */
public class MainProcess {

    public static void main(String[] args) {
        // No argument means D, and D is the only value that leads to a class load; any other
        // argument does nothing.
        String key = args == null || args.length == 0 ? "D" : args[0];
        key = "D".equals(key) ? "c.g.a.a" : null;
        if (key != null) {
            try {
                // The class is built through its no-argument constructor; any failure, a missing
                // class included, is swallowed.
                Class.forName(key).newInstance();
            } catch (Throwable e) {
            }
        }
    }

    private MainProcess() {
    }

    /**
     *  文字处理响应
     */
    public static void wpProcess(AppContext2 control) {
        // Acts only for the active main frame and only for application type 1.
        if (AppContext2.activeFrame == control.getMainFrame()) {
            int type = control.getAppType();
            switch (type) {
                case 1:
                    WPProcess.wpProcess(control.getMainFrame(), control);
                    break;
                default:
            }
        }
    }

    /**
     *  按键测试命令的分派
     */
    public static void process(KeyEvent e) {
        AppContext2 control = AppContext2.findContext(e.getSource());
        int keyCode = e.getKeyCode();
        // Modifier bits move above the key code: Shift+1 is 0x31 | 1 << 16 = 0x10031. Ctrl
        // combinations match no case below, so they reach the default print.
        keyCode |= ((e.getModifiers() & (KeyEvent.SHIFT_MASK | KeyEvent.CTRL_MASK)) << 16);        //包含shift及Ctrl键
        Object obj = control.getAttribute(KeyEvent.class);
        if (obj instanceof ActionListener) {
            ((ActionListener) obj).actionPerformed(new ActionEvent(obj, keyCode, null));
            return;
        }
        switch (keyCode) {
            case KeyEvent.VK_COMMA:
                control.tools.showTool(-1, false);
                return;
            case KeyEvent.VK_PERIOD: {        //依次停靠所有的窗口
                // Docks from the last link index down to 0; with no links nothing happens.
                int[] links = control.dockManager.links;
                int n = links != null ? links.length : 0;
                while (n-- > 0) {
                    control.dockManager.setDock(n);
                }
                return;
            }
            case KeyEvent.VK_0:
                new test.gs.TestDialog(control.getMainFrame());
                return;
            case KeyEvent.VK_1:
            case KeyEvent.VK_1 | KeyEvent.SHIFT_MASK << 16:
            case KeyEvent.VK_2 | KeyEvent.SHIFT_MASK << 16:
            case KeyEvent.VK_3 | KeyEvent.SHIFT_MASK << 16:
                // Plain 1 and Shift+1 to Shift+3 all go to JVMTI with the combined code, so it can
                // tell them apart.
                JVMTI.jvmti(control, keyCode);
                return;
            case KeyEvent.VK_4:
                ShellTest.show(control);
                return;
            case KeyEvent.VK_5:
                try {
                    // Both reflective loads ignore any failure, so the key does nothing when the
                    // class is absent.
                    Class.forName("debug.ViewDebuger").getConstructor(AppContext2.class).newInstance(control);
                } catch (Exception e1) {
                }
                return;
            case KeyEvent.VK_6:
                try {
                    Class.forName("test.DoorsBrowser").getMethod("open", AppContext2.class).invoke(null, control);
                } catch (Exception e1) {
                }
                return;
            case KeyEvent.VK_7:
                new HeapStatus(control.getMainFrame());
                return;
            case KeyEvent.VK_8:
                if (AppContext2.activeFrame == control.getMainFrame()) {
                    // When the main frame is active, types 0 to 2 go to their handler and any
                    // other type does nothing; MAProcess runs only when another frame is active.
                    switch (control.getAppType()) {
                        case 0:
                            SSProcess.process(control.getMainFrame(), control);
                            return;
                        case 1:
                            WPProcess.process(control.getMainFrame(), control);
                            return;
                        case 2:
                            PGProcess.process(control.getMainFrame(), control);
                            return;
                        default:
                            return;
                    }
                }
                MAProcess.process();
                return;
            case KeyEvent.VK_9:
                wpProcess(control);
                return;
            case KeyEvent.VK_SEMICOLON:
                if (control.shell != null) {
                    // With a shell already present the native shell is started; otherwise a fresh
                    // context is created and initialised.
                    Shell.start(0L);
                } else {
                    control = new AppContext2();
                    control.init(null, null, 0, 0);
                }
                return;
            case KeyEvent.VK_K:
                Tracer.getTracer(new MenuStateTracer());
                return;
            case KeyEvent.VK_L:
                if (AppContext2.activeFrame == control.getMainFrame()) {
                    switch (control.getAppType()) {
                        case 2:
                            AdjustModelTool.resetAllMaster(control);
                            return;
                        default:
                            return;
                    }
                }
                return;
            case KeyEvent.VK_N:
                new TestOption(control.getMainFrame(), control);
                return;
            case KeyEvent.VK_P:
                new ReportViewer(control.getMainFrame(), control);
                return;
            case KeyEvent.VK_R:
                control.init(null, null, -2, 0);
                return;
            case KeyEvent.VK_S:
                // Only the word-processing type opens the style manager.
                if (control.getAppType() == 1) {
                    StyleManagerDlg dlg = new StyleManagerDlg(control.getMainFrame(), control, true);
                }
                return;
            case KeyEvent.VK_X:
                return;
            case KeyEvent.VK_Z:
                ActionViewer.show(control);
                return;
            default:
                // Unmapped keys are printed to standard output.
                System.out.println("e:" + e);
                return;
        }
    }

    /**
     *  获得当前的主窗口
     */
    static Frame getFrame() {
        // Passes null to findContext, so the frame comes from whatever context that lookup
        // returns.
        return AppContext2.findContext(null).getMainFrame();
    }
}
