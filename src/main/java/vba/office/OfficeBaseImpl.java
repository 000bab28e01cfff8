/*
 * Base class for the office wrapper objects. It records the owning application and parent, derives
 * an application type code, and funnels every invoke overload into the application's
 * seven-argument invoke, filling in defaults for the arguments left out. Debug logging and the
 * OLE, NPAPI and run-mode queries also read from the stored application.
 */
package vba.office;

import emo.system.AppContext2;

import vba.word.Application;

public class OfficeBaseImpl implements IOfficeBase {

    private IApplication app;
    private Object parent;
    public transient int statusType;

    private int type;

    public OfficeBaseImpl(Object application, Object parent) {
        // Word gives type 1, Excel 0 and PowerPoint 2, matching IOfficeBase's constants. Any other
        // object, including null, leaves app null and type 0.
        if (application instanceof Application) {
            type = 1;
            this.app = (Application) application;
        } else if (application instanceof vba.excel.Application) {
            type = 0;
            this.app = (vba.excel.Application) application;
        } else if (application instanceof vba.powerpoint.Application) {
            type = 2;
            this.app = (vba.powerpoint.Application) application;
        }
        this.parent = parent;
    }

    @Override
    public Object getApplication() {
        return app;
    }

    @Override
    public int getCreator() {
        // Returns 0 when the constructor recognised no application.
        return app != null ? app.getCreator() : 0;
    }

    @Override
    public Object getParent() {
        return parent;
    }

    public void setParent(Object parent){
        this.parent = parent;
    }
    @Override
    public int getAppType() {
        writeLog("OfficeBaseImpl::getAppType " + type);
        return type;
    }

    public void writeLog(Object msg) {
        // Logging is skipped when app is null or not in debug mode, so wrappers can call writeLog
        // freely.
        if (app != null && app.isDebug()) {
            app.writeLog(msg);
        }
    }

    public transient Object result;

    @Override
    public Object invoke(Object parent, String methodName, Class[] paraTypes, Object[] args)
            throws MacroRunException {
        // The defaults are needReturn true, timeout -1 and checkParent true. With a null app this
        // call throws NullPointerException.
        return app.invoke(parent, methodName, paraTypes, args, true, -1, true);
    }

    public Object invoke(Object parent, String methodName, Class[] paraTypes, Object[] args, boolean needReturn)
            throws MacroRunException {
        return app.invoke(parent, methodName, paraTypes, args, needReturn, -1, true);
    }

    public Object invoke(Object parent, String methodName, Class[] paraTypes, Object[] args, boolean needReturn,
                         boolean checkParent) throws MacroRunException {
        return app.invoke(parent, methodName, paraTypes, args, needReturn, -1, checkParent);
    }

    public Object invoke(Object parent, String methodName, Class[] paraTypes, Object[] args, boolean needReturn,
                         int timeout) throws MacroRunException {
        return app.invoke(parent, methodName, paraTypes, args, needReturn, timeout, true);
    }

    @Override
    public boolean checkObjStatus() {
        // A statusType of 0 counts as normal; any other value gives false.
        boolean notExcept = this.statusType == 0;
        return notExcept;
    }

    public final String NULL_VALUE = "NULL";

    public boolean isOLEMode() {
        // An OLE mode option of 2 counts as OLE mode. Applications that are not an
        // AbstractApplication always answer false.
        if (app instanceof AbstractApplication) {
            AppContext2 mainControl = ((AbstractApplication) getApplication()).getMainControl();
            int runMode = mainControl.getOptions().getOleMode();
            if (runMode == 2) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isNPAPIMode() {
        if (app instanceof AbstractApplication) {
            AppContext2 mainControl = ((AbstractApplication) getApplication()).getMainControl();
            int runMode = mainControl.getOptions().getNpapiMode();
            if (runMode == 1) {
                return true;
            }
        }
        return false;
    }

    public int getRunMode(){
        int runMode = 0;
        if (app instanceof AbstractApplication) {
            AppContext2 mainControl = ((AbstractApplication) getApplication()).getMainControl();
            // runMode is read straight from the main control's field and stays 0 for other
            // applications.
            runMode = mainControl.runMode;
        }
        return runMode;
    }
}
