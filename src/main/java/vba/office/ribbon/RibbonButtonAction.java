/*
 * Action bound to ribbon controls that forwards a click either to a COM add-in callback or to a
 * document macro. The shorter constructors use actionType 1 with no document, and the
 * four-argument one also uses controlType -1. With actionType 1, performAction calls COMAddInImpl:
 * the toggle callback with a pressed flag for controlType 2 or 536870912, and the plain click
 * callback otherwise. With actionType 2 it builds a macro name from the document title and runs it
 * through executeMacro.
 */
package vba.office.ribbon;

import application.commandbars.EIOAction;

import emo.doors.Document2;

import java.awt.event.ActionEvent;

import vba.office.AbstractApplication;

import nativeimpl.COMAddInImpl;

public class RibbonButtonAction extends EIOAction {
    private final static short clsid = 10099;
    private AbstractApplication app;
    private int addinId;
    private int controlId;
    private String functionName;
    private int controlType;
    private int actionType;
    private Document2 binder;


    public RibbonButtonAction(Object application, int addinId, int controlId, String functionName)   {
        this(application, addinId, controlId, functionName, -1, 1, null);
    }

    public RibbonButtonAction(Object application, int addinId, int controlId, String functionName, int controlType) {
        this(application, addinId, controlId, functionName, controlType, 1, null);
    }

    public RibbonButtonAction(Object application, int addinId, int controlId, String functionName, int controlType, int actionType, Document2 binder) {

        this.app = (AbstractApplication) application;
        this.addinId = addinId;
        this.controlId = controlId;
        this.functionName = functionName;
        this.controlType = controlType;
        this.actionType = actionType;
        this.binder = binder;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        super.actionPerformed(e);
    }

    @Override
    protected void performAction(int commandId, int type, Object source, int value, final int state) {
        app.writeLog("RibbonButtonAction::performAction()::actionType=" + actionType);
        app.writeLog("RibbonButtonAction::performAction()::controlType=" + controlType);
        if (actionType == 1) {
            // For controlType 2, the command's selected flag follows state: 0 clears it, 1 sets
            // it, and any other value leaves it.
            if (controlType == 2) {
                if (state == 0) {
                    app.getMainControl().getActionManager().setSelectedFlag(commandId, false);
                }
                if (state == 1) {
                    app.getMainControl().getActionManager().setSelectedFlag(commandId, true);
                }

            }
            if (controlType != 536870912 && controlType != 2) {
                app.writeLog("RibbonButtonAction::performAction()::" +
                        "COMAddInRibbonOnClick(" + addinId + "," + controlId + "," + functionName + ")");
                //调用宏
                COMAddInImpl.COMAddInRibbonOnClick(app.getMainFrame(), addinId, controlId, functionName);
                app.writeLog("RibbonButtonAction::performAction()::" +
                        "COMAddInRibbonOnClick()::end");
            } else {
                // pressed is true only for state 1.
                boolean pressed = true;
                if (state == 1) {
                    pressed = true;
                } else {
                    pressed = false;
                }
                app.writeLog("RibbonButtonAction::performAction()::" +
                        "COMAddInToggleButtonOnClick(" + addinId + "," + controlId + "," + functionName + "," + pressed + ")");
                //调用宏
                COMAddInImpl.COMAddInToggleButtonOnClick(app.getMainFrame(), addinId, controlId, functionName, pressed);
                app.writeLog("RibbonButtonAction::performAction()::" +
                        "COMAddInToggleButtonOnClick()::end");
            }
        } else if (actionType == 2) {

            String docName = binder.getTitle();
            Object wh = null;
            String subpro = (wh != null) ? wh + "." : "";
            // A document titled "Book1" with functionName "OnClick" gives the macro
            // "Book1!OnClick".
            String macroStr = docName + "!" + subpro + functionName;
            app.writeLog("RibbonButtonAction::performAction()::" +
                    "macro=" + macroStr);
            app.writeLog("RibbonButtonAction::performAction()::" +
                    "controlId=" + controlId);

            // controlId is passed to executeMacro together with the macro name.
            app.getMainControl().getApp().executeMacro(macroStr, controlId);//宏
            app.writeLog("RibbonButtonAction::performAction()::" +
                    "macro.run.end");
        }
    }
}
