/*
 * Represents one installed plugin by id and folder path, reading its key strings from the folder
 * at construction. Enabling and disabling go through the owning PluginManager's shared
 * disabledPlugins list, keyed by keys[2], and each change writes the whole list back through
 * PluginUtility.
 */
package app.control;

import emo.ebeans.data.PluginInfo;
import emo.ebeans.data.PluginUtility;

import app.api.control.PluginEntry;

import java.io.File;

public class PluginItem implements PluginEntry{	
	private PluginManager manager;
	private String path;
	private String id;
	private String[] keys;
	
	public PluginItem(PluginManager pm , PluginInfo pi){
		this.manager = pm;
		path = pi.path;
		id = pi.id;
		loadKeys();		
	}
	
	public PluginItem(PluginManager pm, String id, String path){
		this.manager = pm;
		this.path = path;
		this.id = id;	
		loadKeys();	
	}
	
	private void loadKeys(){
		File folder = new File(getPath());
		// The key array comes from PluginUtility.adjustVerison for this one folder; keys[2] is the
		// entry later used in the disabled list.
		keys = PluginUtility.adjustVerison(new File[]{folder});		
	}

	/**
	* 获取扩展路径
	*/
	@Override
	public String getPath(){
		return path;
	}
	
	/**
	* 获取扩展Id
	*/
	@Override
	public String getId(){
		return id;
	}
	
	/**
	* 设置扩展是否有效
	*/
	@Override
	public void setEnabled(boolean flag){
		// Disabling twice appends the key twice, and a single enable then removes only the first
		// copy.
		if(flag) manager.disabledPlugins.remove(keys[2]);		
		else manager.disabledPlugins.add(keys[2]);
		PluginUtility.writeDisablePlugins(manager.disabledPlugins);
	}
	
	/**
	* 判断扩展是否有效
	*/
	@Override
	public boolean isEnabled(){
		return !manager.disabledPlugins.contains(keys[2]);
	}
}
