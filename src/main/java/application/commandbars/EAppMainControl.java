package application.commandbars;

import emo.ebeans.data.PluginUtility;
import emo.system.AppContext2;
import emo.system.ValueResolver;

import javax.swing.Action;

/*

该类是为插件提供基本服务的接口控制类，也是office 主功能接口。

*/
public abstract class EAppMainControl implements ValueResolver {
    
    protected Object office;
    
    private Object pluginIndex, pluginID;
    
    /**
     * Subclass should have a default construction method. The "office" member
     * variable will be assigned by the external code.
     */
    protected EAppMainControl() {
    }
    
    /**
     * The standard construction method for the EAppMainControl subclass.
     */
    protected EAppMainControl(Object office) {
        this.office = office;
    }
    
    /**
     * Splits the packed code into its low and high 16 bits and forwards
     * the request to getAppInfo.
     */
    @Override
    public final Object resolve(int p1, Object p2) {
        // (short) keeps the low 16 bits with their sign, and >> 16 is an arithmetic shift. For
        // example, 0x00020005 becomes getAppInfo(5, 2, p2), and a low half of 0xFFFF arrives as
        // -1, not 65535.
        return getAppInfo((short) p1, p1 >> 16, p2);
    }
    
    /**
     * 特定功能服务实现
     */
    protected Object getAppInfo(int p1, int p2, Object p3) {
        return null;
    }
    
    /**
     * Get a plug-in action by its name.
     * @param name the string identifier of the action
     * @return an Action object or null if the action name is not found.
     *
     * 根据name获得该action
     */
    
    public Action getAction(String name) {
        if (name != null) {
            Object opt = getPluginIndex();
            if (opt != null) {
                // An index is only ever found while office is an AppContext2, so a non-null opt
                // means the plug-in lookup runs against that context.
                opt = PluginUtility.getPluginInfo(office, 1, opt, null, name);
                if (opt instanceof Action)
                    return (Action) opt;
            }
        }
        return null;
    }
    
    /**
     * Get the bar ID by its name
     * @param name bar name
     * @return the bar ID, or -1 if it cannot be resolved
     */
    public int getBarID(String name) {
        if (name != null) {
            Object opt = getPluginID();
            if (opt != null)
                return ((AppContext2) office).toolBars.findBar(opt, null, name, 0);
        }
        return -1;
    }
    
    /**
     * 获得TaskPanel ID
     * @return the task panel ID, or -1 if it cannot be resolved
     */
    public int getTaskPanelID(String name) {
        if (name != null) {
            Object opt = getPluginIndex();
            if (opt != null)
                return ((AppContext2) office).navPanel.findPageId(opt, 1, name);
        }
        return -1;
    }
    
    /**
     * Get the plug-in ID object
     * @return the plug-in ID
     */
    public Object getPluginID() {
        // Only a non-null ID is cached. A null result is looked up again on the next call.
        if (pluginID != null)
            return pluginID;
        Object opt = getPluginIndex();
        if (opt != null)
            return pluginID = PluginUtility.getPluginInfo(office, 3, opt, null, null);
        return null;
    }
    
    /**
     * Finds the index of this control among the registered plug-ins and caches it.
     * When it is not found, this object itself is cached as a "not found" marker.
     */
    private Object getPluginIndex() {
        Object val = pluginIndex;
        // Once the "not found" marker is set, this method never searches again, even if this
        // control is registered later.
        if (val == this)
            return null;
        if (val != null)
            return val;
        if (office instanceof AppContext2) {
            val = ((AppContext2) office).getState().items;
            // Here nothing is cached, so a later call searches again.
            if (!(val instanceof Object[]))
                return null;
            Object[] objects = (Object[]) val;
            int i = objects.length;
            // The scan runs from the end, so if this control appears twice, the higher index is
            // the one kept.
            while (i-- > 0) {
                if (objects[i] == this) {
                    return pluginIndex = i;
                }
            }
        }
        pluginIndex = this;
        return null;
    }
    
}
