/*
 * Contract for the application object the office wrappers rely on. It covers access to the main
 * control, command bars, ribbon and task panes, debug logging, and invoke, which dispatches a
 * named method on a target object with the given parameter types and arguments.
 */
package vba.office;

import emo.system.AppContext2;

import vba.office.ribbon.RibbonView;

public interface IApplication {
    public AppContext2 getMainControl();

    public void setWindowTabVisible(boolean tabVisible);

    public CommandBars getCommandBars();

    public RibbonView getRibbonView();


    public void setTaskPaneEnabled(int type, boolean enable);

    public void setActionEanbled(int commandId, boolean value);

    public void setActionEnabled(int barId, boolean value);
    public void setActionEnabledWithYozoID(int commandId, boolean value);
    public void setTaskPanelVisible(int panelId, boolean visible, boolean stopEvent);

    public void writeYozoOfficeLog(Object msg);

    public void writeLog(Object msg);

    public int getCreator();

    public boolean isDebug();

    boolean isDestory();

    public Object invoke(Object parent, String methodName, Class[] paraTypes, Object[] args);

    /**
     * The long form adds whether a return value is needed, a timeout and whether the parent is
     * checked. It is the only form declared to throw MacroRunException.
     */
    public Object invoke(Object parent, String methodName, Class[] paraTypes, Object[] args, boolean needReturn, int timeout, boolean checkParent) throws MacroRunException;

    public void close(int flag);
}
