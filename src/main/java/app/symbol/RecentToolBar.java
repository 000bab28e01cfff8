/*
 * Rebuilds a toolbar of recent-symbol buttons from the same cached SymbolMap the symbol menu
 * reads. initialize detaches and drops any previous buttons. It then turns each key and font-name
 * pair into a menu item with a LabelIcon, all sharing one action, and hands them to the toolbar
 * through getButtons before redocking. copy makes a new, not yet initialized bar for another dock
 * and carries over flag 0x100.
 */
package app.symbol;

import emo.ebeans.EAction;
import emo.ebeans.EMenuItem;
import emo.ebeans.UIConstants;
import emo.ebeans.data.AbstractBarManager;
import emo.ebeans.data.EToolBar;
import emo.system.AppContext2;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

public class RecentToolBar extends EToolBar implements ActionListener {
    /**
     * Found once when the bar is created, and used both for loading the map and for looking up the
     * shared action.
     */
    private AppContext2 context = AppContext2.findContext(null);
    private EMenuItem[] items;
    /**
     * 是否采用持久化方式保存
     */
    private static boolean persistMode = false;
	public RecentToolBar(int index, AbstractBarManager manager, int dock, int direction) {
		super(index, manager, dock, direction);
	}

    protected boolean canAddOrRemove(){
        return false;
    }

	public void initialize() {

        // Listeners are removed before the old items are dropped, so those buttons no longer call
        // this bar.
        if(items != null){
            int length = items.length;
            for(int i = 0; i < length; i++){
                items[i].removeActionListener(this);
                items[i] = null;
            }
            items = null;
            this.removeAll();
        }

        SymbolMap swdList = SymbolConfig.getSymbolMap(SymbolConfig.recentKey);
        if(swdList == null){
            if(persistMode){
                swdList = SymbolConfig.loadSymbolProperties(context);
            }else{
                swdList = SymbolConfig.loadDefaultProperties();
            }
        }
        // With no map, the bar stays empty once any earlier buttons have been removed.
        if(swdList == null){
            return;
        }
        Vector v = new Vector();
        for(Enumeration e = swdList.keys(); e.hasMoreElements();) {
            String key = (String)e.nextElement();
			String value = swdList.getProperty(key);
			if(value != null && value.length() > 0){
                int indexOf = value.indexOf(124);

                // Only the font name before '|' is kept. Unlike the menu, it is not resolved per
                // character, and the numbering flag is ignored.
                if(indexOf >= 0)
                {
                    String s1 = value.substring(0, indexOf);
                    v.add(key);
                    v.add(s1);
                }
                else
                {
                    v.add(key);
                    v.add(value);
                }
			}else{
				v.add(key);
				v.add(value);
			}
		}

		int rn = 0;
		rn = (v != null) ? v.size() : 0;
		// Each key and font pair yields one button, so the array is half the vector's size.
		items = new EMenuItem[rn/2];
        EAction act = context.getActionManager().getAction(-2147483538);
        for(int i = 0; i < rn; i = i + 2){
            items[i/2] = EMenuItem.create(null, new LabelIcon((String)v.get(i), (String)v.get(i + 1), context,true), "", 0,
                                             32768, 16384);
            // Orders start at 3 and rise by one per button, in enumeration order.
            items[i/2].order = i/2 + 3;
            items[i/2].setAction(act);
            items[i/2].addActionListener(this);
		}

        moreButtonSise = UIConstants.bigIconMode ? 21 : 14;
        // Because the bit is cleared here, a copy taken after initialize carries it only if it is
        // set again.
        componentFlag &= ~0x100;
		elements = getButtons();
        setDock(dock);
        // Only a negative dock triggers a refresh here.
        if(dock < 0){
            refresh();
        }
	}

	protected Component[] getButtons() {
		return items;
	}

    public void actionPerformed(ActionEvent e) {
		super.actionPerformed(e);
	}
	protected RecentToolBar copy(int dock) {
		RecentToolBar newBar = new RecentToolBar(index, manager, dock, dockArea);
		if((componentFlag & 0x100) != 0) {
			newBar.componentFlag |= 0x100;
		}
		return newBar;
	}

    /**
     * 清空自身资源
     */
    public void dispose(){
        items = null;
        super.dispose();
    }
}
