/*
 * A button menu that stores its owner, anchor point and application context, plus a slideshow
 * controller that only the first constructor sets. Showing or hiding the popup sets an
 * ActionTarget2 invoker's selected flag before the base class runs. popupVisible is held
 * separately through its own accessors.
 */
package emo.pg.taskpane;

import emo.ebeans.EButtonMenu;
import emo.ebeans.data.PopupList;
import emo.system.AppContext2;
import app.transition.SlideshowControllerImpl;

import java.awt.Component;

public class LeaderResolver extends EButtonMenu {
	public boolean popupVisible;
	private Component owner;
	private int anchorX;
	private int anchorY;
	private PopupList popupList;
    private AppContext2 menuHost;
    private SlideshowControllerImpl callback;

    public boolean getPopupVisible(){
	    return this.popupVisible;
    }

    public void setPopupVisible(boolean b){
	    this.popupVisible = b;
    }

	public LeaderResolver(Component owner, int x, int y, int colorIndex, int type, SlideshowControllerImpl App_menuItem, AppContext2 menuPanel) {
		super(owner, x, y, colorIndex, type);
		this.owner = owner;
		this.anchorX = x;
		this.anchorY = y;
        this.callback = App_menuItem;
        this.menuHost = menuPanel;
	}

    public LeaderResolver(Component owner, int x, int y, int colorIndex, int type, AppContext2 menuPanel) {
        super(owner, x, y, colorIndex, type);
        this.owner = owner;
        this.anchorX = x;
        this.anchorY = y;
        this.menuHost = menuPanel;
    }

	@Override
	public void setPopupMenuVisible(boolean b) {
		Component c = getInvoker();
		// Only an ActionTarget2 invoker is updated; any other invoker, or none, is left alone.
		if (c instanceof ActionTarget2)
			((ActionTarget2) c).setSelected(b);
		super.setPopupMenuVisible(b);
	}

}
