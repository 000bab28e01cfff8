package application.commandbars;

import emo.system.CallbackHandler;

/*

该类是插件面板的接口类，插件可以派生该类，以返回该插件面板的属性信息。

*/
public abstract class EApplicationPane implements CallbackHandler {
    
    
    /**
     * This is the default for isReady. A subclass returns false to report the pane as not ready.
     */
    protected boolean unselect() {
        return true;
    }
    
    /**
     * This is a callback function dispatched by a controller object to let the
     * status of an idle control change.
     *
     * @param p1 - the low 16 bits of the packed code.
     * @param p2 - the high 16 bits of the packed code.
     * @param p3 - the accompanying object.
     *
     */
    protected abstract void statusChanged(int p1, int p2, Object p3);
    
    /**
     * This is a callback function used to retrieve information about an application
     * pane.
     */
    protected abstract Object getAppInfo(int p1, int p2, Object p3);
    
    /**
     * This is a callback function invoked before any further action is taken
     * on the pane. Delegates to unselect.
     */
    @Override
    public boolean isReady() {
        return unselect();
    }
    
    /**
     * This is a callback function used to notify a status change of an
     * application pane. Delegates to statusChanged.
     */
    @Override
    public void handleEvent(int p1, Object p2) {
        // The code is split the same way as in queryValue. For example, 0x00030001 calls
        // statusChanged(1, 3, p2), and a low half of 0xFFFF gives -1.
        statusChanged((short) p1, p1 >> 16, p2);
    }
    
    /**
     * Retrieves information about an application pane. Delegates to getAppInfo.
     */
    @Override
    public Object queryValue(int p1, Object p2) {
        return getAppInfo((short) p1, p1 >> 16, p2);
    }
    
    
    
}
