/*
 * Runnable that writes a debug log entry through the given CommandBarControl, then calls refresh
 * on its mControl.
 */
package application.commandbars;

class ControlRefreshTask implements Runnable{
    final CommandBarControl control;
    
    ControlRefreshTask(CommandBarControl control){
        this.control = control;
    }
    
    @Override
    public void run(){
        control.writeDebugLog("CommandBarControl::run");
        control.mControl.refresh();
    }
}
