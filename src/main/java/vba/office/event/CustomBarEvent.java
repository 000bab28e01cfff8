/*
 * Event for a custom menu or bar item whose source may be an Integer id, a MenuItemData or an
 * EMenuItem. Accessors resolve the source through getMenuData, which unwraps either menu type.
 * When no menu data is found they fall back to -1, 0, null or an empty string. A cancel flag lets
 * handlers report back to the caller.
 */
package vba.office.event;

import emo.ebeans.EMenuItem;
import emo.ebeans.data.MenuItemData;

import java.util.EventObject;

import vba.office.AbstractApplication;

public class CustomBarEvent extends EventObject{
	private final static short clsid = (short)0x276E;
	
	private boolean cancel;
	private AbstractApplication app;
	private int actionID;

	public CustomBarEvent(AbstractApplication app, Object source, int evtID) {
		super(source);
		this.actionID = evtID;
		this.app = app;
	}
	
	public AbstractApplication getApplication(){
		return app;
	}

	/**
	 * An Integer source is itself the id and is returned without looking for menu data.
	 */
	public int getMenuID(){
		if(source instanceof Integer){
		    return ((Integer)source).intValue();
		}
		MenuItemData mid = getMenuData();
		if(mid != null){
			return mid.getID();
		}
		return -1;
	}
	
	public int getActionID(){
	    return this.actionID;
	}
	
	public int getMenuOrder(){
		if(source instanceof EMenuItem){
			return ((EMenuItem)source).order;
		}
		MenuItemData mid = getMenuData();
		if(mid != null){
			return (int) mid.menuOrder;
		}
		return 0;
	}
	
	/**
	 * Only a plugin index above 0 is looked up, so index 0 yields null just as a missing item
	 * does.
	 */
	public String getPluginID(){
		MenuItemData mid = getMenuData();
		if(mid != null){
			int idx = mid.getPluginIndex();
			if(idx > 0 ){
				return (String)(mid.resource.getInfo(3, null, idx));
			}
		}
		return null;
	}
	
	private MenuItemData getMenuData(){
		if(source instanceof MenuItemData){
			return (MenuItemData)source;
		}
		if(source instanceof EMenuItem){
			return ((EMenuItem)source).menuData;
		}
		return null;
	}
	
	public String getText(){
		return source instanceof EMenuItem ? ((EMenuItem)source).getText() : "";
	}
	
	public void setCancel(boolean cancel){
		this.cancel = cancel;
	}
	
	public boolean isCancel(){
		return this.cancel;
	}
}
