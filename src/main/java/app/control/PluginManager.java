/*
 * Tracks installed and disabled plugins for the application and holds the disabled-key list that
 * every PluginItem it creates reads and changes. The list is loaded from the user settings when
 * the manager is built. getPlugins reads PluginUtility.plugins, and getDisabledPlugins reads the
 * disablePluginPaths table.
 */
package app.control;

import emo.ebeans.data.PluginInfo;
import emo.ebeans.data.PluginUtility;
import emo.ebeans.data.ReadUtil;
import emo.system.AppContext2;

import app.api.frame.StatusWatcher;
import app.dalsavia.DocSettingsSync;

import java.util.Hashtable;
import java.util.Vector;

public class PluginManager implements StatusWatcher{	
	/**
	 * The field initializer runs before the constructor body, which then replaces a null result
	 * with an empty Vector.
	 */
	public Vector disabledPlugins = PluginUtility.getDisablePlugins(DocSettingsSync.getUserSettings());
	public AppContext2 app; 
	
	public PluginManager(MainControl control){
		if(disabledPlugins == null) disabledPlugins = new Vector();	
		this.app = control.getAppContext();
	}
		
	/**
	* 获取已安装的所有插件
	*/
	@Override
	public PluginItem[] getPlugins(){
		PluginInfo[] pis = PluginUtility.plugins;
		Vector items = new Vector();
		if(pis != null){
			for(int i = 0; i < pis.length; i++){
				if(pis[i] != null){
					// Null entries and plugins loaded by ReadUtil.CLASS_LOADER are left out.
					if(pis[i].classLoader != ReadUtil.CLASS_LOADER)
						items.add(new PluginItem(this ,  pis[i]));
				}
			}
		}
		PluginItem[] pluginItems = new PluginItem[items.size()];
		if(items.size() == 0) return pluginItems;
		items.toArray(pluginItems);
		return pluginItems;
	}
	
	/**
	* 获取已停用的插件
	*/
	@Override
	public PluginItem[] getDisabledPlugins(){
		Hashtable items = PluginUtility.disablePluginPaths;
		PluginItem[] pluginItems = new PluginItem[items != null ? items.size() : 0];
		if(items != null){			
			Object[] keys = items.keySet().toArray();
			for(int i = 0; i < keys.length; i++){
				// Each item is built from a path value of the table, with an empty id.
				PluginItem item = new PluginItem(this , "", (String)items.get(keys[i]));
				pluginItems[i] = item;
			}
		}else return pluginItems;		
		return pluginItems;
	}
	
	/**
	* 设置插件的停用或可用
	*/
	@Override
	public void setPluginEnabled(String key, boolean enabled){
		// Only the in-memory list changes here; unlike PluginItem.setEnabled, nothing is written
		// back.
		if(enabled) disabledPlugins.remove(key);
		else disabledPlugins.add(key);
	}
}
