/*
 * A small non-modal dialog with buttons that ask the context to create word-processing,
 * spreadsheet, presentation or sample applications, and one that registers the sample application
 * type with the menu resource. The dialog stores itself in the context under the ShellTest.class
 * key so that show can reuse it. extraAction removes that entry while this dialog is still the
 * stored one. Size and dialog id are static, so later instances reuse them.
 */
package test;

import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.EShortcut;
import emo.ebeans.UIConstants;
import emo.enative.Shell;
import emo.system.ImageLoader;
import emo.system.AppContext2;

import ui.LayoutMetrics;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;

/**
 *  本地方法调用Shell类的引用测试；
 */
public class ShellTest extends EDialog implements ActionListener {

    private static final int SAMPLE_APP_TYPE = 0x40FF0000;
	
	public static void main(String[] args) {
	// Starts the native shell with argument 0 without opening the dialog.
	Shell.start(0l);
    }
	
    /**
     * Shared by all instances; a width of 0 marks that the sizes have not been computed yet.
     */
    static int id, width, height;
    AppContext2 mainControl;
    EButton newWP, newSS, newPG, newSample, registerSample, newSample1;

    static ShellTest show(AppContext2 control) {
        // An active window that is already a test dialog wins, then the one recorded in the
        // context; only after both is a new dialog built.
        Component c = EShortcut.activeWindow;
        if (c instanceof ShellTest) {
            return (ShellTest) c;
        }
        c = (ShellTest) control.getAttribute(ShellTest.class);
        if (c != null) {
            return (ShellTest) c;
        }
        ShellTest st = new ShellTest(control, control.getMainFrame());
        return st;
    }

    ShellTest(AppContext2 mainControl, Frame frame) {
        super(frame, false);
        init(mainControl);
    }

    private void init(AppContext2 mainControl) {
        this.mainControl = mainControl;
        // Recorded before the dialog is built, so show finds this instance while it is open.
        mainControl.putProperty(ShellTest.class, this);
        this.setTitle("Shell Test");
        if (width == 0) {
            width = UIConstants.DPIAdjust(400);
            height = UIConstants.DPIAdjust(300);
        }
        newWP = new EButton("New WP", panel, 10, 10, this);
        newWP.addActionListener(this);
        newSS = new EButton("New SS", panel, 10, 50, this);
        newSS.addActionListener(this);
        newPG = new EButton("New PG", panel, 10, 90, this);
        newPG.addActionListener(this);
        newSample1 = new EButton("New TS", panel, 10, 130, this);
        newSample1.addActionListener(this);
        registerSample = new EButton("Register Sample");
        // The two lower buttons sit relative to the dialog height: with an unadjusted height of
        // 300 they land at 210 and 250.
        registerSample.added(panel, 10, height - 90, LayoutMetrics.buttonWidth * 2, this);
        registerSample.addActionListener(this);
        newSample = new EButton("New Sample");
        newSample.added(panel, 10, height - 50, LayoutMetrics.buttonWidth * 2, this);
        newSample.addActionListener(this);
        // The id returned by the base init is kept statically and passed back on the next opening.
        id = init(id, width, height);
        show();
        this.setResizable(true);
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        Object obj = ae.getSource();
        // The three built-in types pass a null path and a last argument of 1; the sample types
        // pass the string filePath and 0.
        if (obj == newWP) {
            final int WP_TYPE = 1;            //字处理
            mainControl.createApplication(WP_TYPE, null, 1);
        } else if (obj == newSS) {
            final int SS_TYPE = 0;            //电子表格
            mainControl.createApplication(SS_TYPE, null, 1);
        } else if (obj == newPG) {
            final int PG_TYPE = 2;            //演示
            mainControl.createApplication(PG_TYPE, null, 1);
        } else if (obj == newSample1) {
            mainControl.createApplication(1074790400, "filePath", 0);
        } else if (obj == newSample) {
            mainControl.createApplication(SAMPLE_APP_TYPE, "filePath", 0);
        } else if (obj == registerSample) {                                 //应用注册的方式
            // OS value 0 uses the .exe path under the ShellAppSample folder, and other systems use
            // the bare name.
            String path = UIConstants.OS == 0 ? "ShellAppSample\\ShellAppSample.exe" : "ShellAppSample";
            ImageIcon icon = ImageLoader.getIcon(467);
            mainControl.menuResource.register(SAMPLE_APP_TYPE, "样例应用", icon, path);
        }
    }

    @Override
    protected void extraAction() {
        // Clears the entry only if it still points to this dialog, so a newer dialog's entry
        // stays.
        if (mainControl.getAttribute(ShellTest.class) == this) {
            mainControl.putProperty(ShellTest.class, null);
        }
    }
}
