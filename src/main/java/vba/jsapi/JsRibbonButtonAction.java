/*
 * Ribbon control action for a JavaScript plugin. Action type 1 calls the plugin function named by
 * onAction with the stored parameters through the owning JsRibbonAddin, and action type 2 shows or
 * raises that addin's developer tools dialog. Any other action type only writes the log line.
 */
package vba.jsapi;

import application.commandbars.EIOAction;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import vba.office.AbstractApplication;

public class JsRibbonButtonAction extends EIOAction{

    private AbstractApplication app;
    private JsRibbonAddin jsRibbonAddin;
    
    private String pluginName;
    private String onAction;
    private Object parameters;
    private int actionType;
    private int controlType;
    
    /**
     * Uses controlType 0.
     */
    public JsRibbonButtonAction(AbstractApplication app,JsRibbonAddin jsRibbonAddin,String onAction,Object parameters,int actionType){
        this(app,jsRibbonAddin,onAction,parameters,actionType,0);
    }

    public JsRibbonButtonAction(AbstractApplication app,JsRibbonAddin jsRibbonAddin,String onAction,Object parameters,int actionType,int controlType){
        this.app = app;
        this.jsRibbonAddin = jsRibbonAddin;
        if(this.jsRibbonAddin != null){
            // pluginName is copied once here, so a null addin leaves it null and a later change to
            // the addin's name is not picked up.
            this.pluginName = this.jsRibbonAddin.pluginName;
        }
        this.onAction = onAction;
        this.parameters = parameters;
        this.actionType = actionType;
        this.controlType = controlType;
    }
    
    @Override
    public void actionPerformed(ActionEvent e){
        
        super.actionPerformed(e);
    }
    @Override
    protected void performAction(int id, int param, Object o, int checkState, int offset) {
        
        app.writeLog("JsRibbonButtonAction::performAction()::actionType=" + actionType);
        
        // The static currentPlugin holds this plugin's name only while callFunction runs and is
        // reset to null afterwards; the returned value is only logged.
        if(actionType == 1){
            // 执行方法。

            AbstractApplication.currentPlugin = this.pluginName;
            String value = jsRibbonAddin.callFunction(this.pluginName,this.onAction, this.parameters);
            AbstractApplication.currentPlugin = null;
            app.writeLog("JsRibbonButtonAction::performAction()::value=" + value);
        }
        else if(actionType == 2){
            // 打开调试器
            DevToolsDialog devToolsDlg = jsRibbonAddin.getDevToolsDialog();

            app.writeLog("JsRibbonButtonAction::performAction()::devToolsDlg=" + devToolsDlg);
            if(devToolsDlg == null){
                return;
            }
            // A hidden dialog is shown by DevToolsShowListener after a one-shot 500 ms Swing
            // timer; a visible one is only brought to the front.
            if(!devToolsDlg.isVisible()){
                ActionListener performer = new DevToolsShowListener(this,devToolsDlg);
                javax.swing.Timer timer = new javax.swing.Timer(500,performer);
                timer.setRepeats(false);
                timer.start();
            }
            else{
                devToolsDlg.toFront();
            }
        }
    }
}
