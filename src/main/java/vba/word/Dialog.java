/*
 * Wraps a DialogController as a VBA dialog object that also remembers its type code and the
 * results of its last display and show. display stores the controller's return in flag, and
 * execute opens a file only when that stored value is -1, so execute does nothing unless display
 * ran first. show and show2 both run showImpl, which shows the dialog, opens a file when it
 * returns -1 and, for show only, may report the result through the plugin callback.
 */
package vba.word;

import app.api.dialog.DialogController;

import vba.misc.plugin.Applications;
import vba.office.AbstractApplication;
import vba.office.OfficeBaseImpl;

public class Dialog extends OfficeBaseImpl {

    private static final short clsid = 49;

    protected DialogController mdialog;
    private int dialogType;
    /**
     * Starts at Integer.MAX_VALUE, so execute does nothing until display has stored -1.
     */
    private int flag = Integer.MAX_VALUE;
    /**
     * Result of the latest showImpl call, set to 0 before each showing.
     */
    private int result;

    public Dialog(Object app, Object parent, DialogController controller, int type) {
        super(app, parent);
        mdialog = controller;
        dialogType = type;
    }

    public String getCommandName() {
        writeLog("Dialog::getCommandName");
        // The command name is the controller's title.
        return mdialog.getTitle();
    }

    public void setDefaultTab(int para) {
        invoke(this, "setDefaultTabImpl", new Class[]{int.class}, new Object[]{para});
    }

    public void setDefaultTabImpl(int para) {
        writeLog("Dialog::setDefaultTab(" + para + ")");
    }

    public int getDefaultTab() {
        return (Integer) invoke(this, "getDefaultTabImpl", null, null);
    }

    public int getDefaultTabImpl() {
        writeLog("Dialog::getDefaultTab");
        // Always -1; the set value is not kept.
        return -1;
    }

    public int display(Object para) {
        return (Integer) invoke(this, "displayImpl", new Class[]{Object.class}, new Object[]{para}, !isNPAPIMode());
    }

    public int displayImpl(Object para) {
        writeLog("Dialog::display(" + para + ")");
        // Without a numeric argument, showFor receives Integer.MAX_VALUE as the key.
        int key = Integer.MAX_VALUE;
        if (para instanceof Number) {
            key = ((Number) para).intValue();
        }
        flag = mdialog.showFor(key);
        return flag;
    }

    public void execute() {
        invoke(this, "executeImpl", null, null);
    }

    public void executeImpl() {
        writeLog("Dialog::execute");
        if (flag == -1) {
            mdialog.openFile();
        }
    }

    public int show(Object var) {
        // Passes true so showImpl may fire the callback; a result from invoke that is not an
        // Integer becomes 0.
        Object obj = invoke(this, "showImpl", new Class[]{Object.class, boolean.class}, new Object[]{var, true}, !isNPAPIMode());
        if (obj instanceof Integer) {
            return (Integer) obj;
        }
        return 0;
    }

    public int show2(Object var) {
        // Same as show but passes false, so no callback is ever made.
        Object obj = invoke(this, "showImpl", new Class[]{Object.class, boolean.class}, new Object[]{var, false}, !isNPAPIMode());
        if (obj instanceof Integer) {
            return (Integer) obj;
        }
        return 0;
    }

    /**
     * The boolean parameter hides the field of the same name, so showImpl neither reads nor
     * changes the result stored by display.
     */
    public int showImpl(Object var, boolean flag) {
        writeLog("Dialog::show(" + var + ")");

        int s = 0;
        if (var instanceof Number) {
            s = ((Number) var).intValue();
        }
        result = 0;
        // This resolves to the private int overload, not the public show2(Object), so it shows the
        // dialog directly without going through invoke again.
        result = show2(s);
        if (result == -1) {
            mdialog.openFile();
        }
        try {
            if (flag) {
                AbstractApplication app = (AbstractApplication) getApplication();

                // Only callback mode 1 reports the result; the global callback flag is raised
                // before Applications.callback receives this dialog and the result.
                if (app.getMainControl().getContext().getCallbackMode() == 1) {
                    AbstractApplication.setCallBack(true);
                    writeLog("dialog show::callback, result" + result);
                    vba.misc.plugin.Applications.callback(app.getStartInfo(), this, 0, result);
                }
            }
        } finally {
            AbstractApplication app = (AbstractApplication) getApplication();

            AbstractApplication.setCallBack(false);
        }
        return this.result;
    }

    /**
     * With no controller nothing is shown and 0 is returned.
     */
    private int show2(int var) {
        int res = 0;
        if (mdialog != null) {
            res = mdialog.showDialog(var);
        }
        return res;
    }

    public int getType() {
        writeLog("Dialog::getType");
        return dialogType;
    }

    public void update() {
        invoke(this, "updateImpl", null, null);
    }

    public void updateImpl() {
        writeLog("Dialog::update");

    }
}
