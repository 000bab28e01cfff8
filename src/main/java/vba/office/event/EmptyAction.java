/*
 * Action that re-dispatches a menu action through the main control as a new ActionEvent whose id
 * is the menu item's actionID.
 */
package vba.office.event;

import emo.ebeans.EAction;
import emo.ebeans.EMenuItem;
import emo.ebeans.data.MenuItemData;
import emo.system.AppContext2;

import java.awt.event.ActionEvent;

public class EmptyAction extends EAction {
	private AppContext2 mainControl;
	
	public EmptyAction(AppContext2 mainControl){
		this.mainControl = mainControl;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try{
			Object source = e.getSource();
			// Stays -1 when the source is neither menu type, so the dispatched event then carries
			// id -1.
			short id = -1;
			if(source instanceof EMenuItem){
				id = ((EMenuItem)source).menuData.actionID;
			}else if(source instanceof MenuItemData){
				id = ((MenuItemData)source).actionID;
			}
			ActionEvent ae = new ActionEvent(source, id, "");
			mainControl.dispatchEvent(ae);
		}catch(Throwable t){
		}
	}

}
