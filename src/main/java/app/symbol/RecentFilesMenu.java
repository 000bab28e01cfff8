/*
 * Builds a symbol menu in three sections split by separators: recently inserted symbols, a
 * circled-number panel and two fixed commands. Recent symbols come from a cached SymbolMap. Each
 * value holds a font name, optionally followed by '|' and a numbering flag, and each entry becomes
 * a LabelIcon in a MenuGroup. Clicking such an item records the symbol in the settings' recent
 * list, newest first. It then inserts the symbol using the numbering flag last read while
 * building.
 */
package app.symbol;

import emo.ebeans.EAction;
import emo.ebeans.EMenu;
import emo.ebeans.EMenuItem;
import emo.ebeans.UIConstants;
import emo.ebeans.data.MenuData;
import emo.ebeans.data.MenuGroup;
import emo.system.ImageLoader;
import emo.system.AppContext2;

import app.chart.style.PlaySettings;
import app.cover.MenuPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.Icon;

/**
 * 符号菜单，包含最近插入的符号、带圈数字以及固定的菜单项
 */
@SuppressWarnings({ "deprecation", "rawtypes", "unchecked" })
public class RecentFilesMenu extends AbstractSymbolMenu implements ActionListener {
    // Set while building the recent items from the text after '|' in each entry. Every non-empty
    // entry overwrites it, so the last one enumerated decides how actionPerformed inserts.
    private boolean numbered;
    /**
     * 是否采用持久的方式来保存插入的图标
     */
    private static boolean persistMode = false;
    // Options revision seen at the last build. addRecentItems compares against it to reload the
    // persisted map when the options change.
    private static int lastVersion = persistMode ? 22 : 0;
	protected EMenu menu2;
	protected AppContext2 host;
	protected Icon selectedIcon;
	protected static int narrowIconWidth = UIConstants.DPIAdjust(35);
	protected static int iconHeight = UIConstants.DPIAdjust(30);
	public static int wideIconWidth = UIConstants.DPIAdjust(45);
	@SuppressWarnings("static-access")
	public RecentFilesMenu(AppContext2 host, EMenu menu) {
		this.menu2 = menu;
		this.host = host;
	}

	public void populateMenu() {
		addRecentItems();
		menu2.addSeparator();
		addExtraItem();
		menu2.addSeparator();
		addFixedItems();

	}

	// The circle flag is reset right after loading so later default loads get the ordinary table.
	// If buildMenu yields no panel, nothing is added between the two separators.
	private void addExtraItem() {
        // 临时切换到带圈数字的符号表
        SymbolConfig.setUseCircle(true);
		SymbolMap swdList = SymbolConfig.loadDefaultProperties();
        SymbolConfig.setUseCircle(false);
		MenuPanel panel = buildMenu(swdList, host, "带圈数字", 110);
		if(panel == null) {
			return;
		}
		this.menu2.add(panel);
	}

	public void addRecentItems() {

		SymbolMap swdList = SymbolConfig.getSymbolMap(SymbolConfig.recentKey);
		// A cached map is refreshed only in persist mode, and only when the options revision
		// differs from the one recorded at the last build.
		if(swdList != null && persistMode){
			if(lastVersion != host.getOptions().getRevision()){
				swdList = null;
				swdList = SymbolConfig.loadSymbolProperties(host);
				SymbolConfig.putSymbolMap(SymbolConfig.recentKey, swdList);
			}
		}

		if(swdList == null) {
			if(persistMode){
				swdList = SymbolConfig.loadSymbolProperties(host);
			}else{
				swdList = SymbolConfig.loadDefaultProperties();
			}
		}
        if(swdList == null){
            return;
        }
		Vector v = new Vector();
		for(Enumeration e = swdList.keys(); e.hasMoreElements();) {
			String key = (String)e.nextElement();
			String value = swdList.getProperty(key);
			if(value != null && value.length() > 0){
				// Character 124 is '|'. Without it indexOf is -1, so the whole value serves as
				// both font name and flag text. numbered is then true only for a value of exactly
				// "true".
				int indexOf = value.indexOf(124);

				if(indexOf >= 0)
				{
					String s1 = value.substring(0, indexOf);
					v.add(key);
					// The font name before the bar is resolved against the key's first character.
					v.add(SymbolConfig.resolveFontForChar(s1, key.charAt(0), host));
				}
				else
				{
					v.add(key);
					v.add(value);
				}
				numbered=value.substring(indexOf+1).equals("true");
			}else{
				v.add(key);
				v.add(value);
			}
		}

		int rn = 0;
		Object[] children = null;
		rn = (v != null) ? v.size() : 0;
		if(rn > 0) {
			// Slot 1 holds 8, and each even slot from 2 holds an icon paired with an empty string,
			// leaving odd slots null. Two symbols give [null, 8, {icon, ""}, null, {icon, ""},
			// null].
			children = new Object[rn + 2];
			children[1] = Integer.valueOf(8);
			for(int i = 2; i < rn + 2; i += 2) {
				children[i] = new Object[] {
						new LabelIcon((String)v.get(i - 2), (String)v.get(i - 2 + 1), host, true),
						""
				};
			}
			EAction act = new EAction();
			act.setSelectedIndex(-1);
			MenuData md = MenuData.create(-1, -1, 0x8000, null, 0, 0, children);
			md.modify(0, 30, (char)0x01);
			md.modify(1, act, (char)0);
			MenuGroup mg = new MenuGroup("符号", md, this);
			// All recent items share the enabled state of action 110, the same check used for the
			// first fixed item.
			boolean enable = host.getActionManager().isEnabled3(110);
			if(mg.getElements() != null) {
				for(Object b : mg.getElements()) {
					if(b instanceof EMenuItem) {
						((EMenuItem)b).setEnabled(enable);
					}
				}
			}
			MenuPanel panel = new MenuPanel(md, 0);
			panel.add(mg);
			this.menu2.add(panel);
		}
		// Recorded even when no items were added, but not when no map could be loaded.
		lastVersion = host.getOptions().getRevision();
	}
	public void addFixedItems() {
		EMenuItem item = EMenuItem.create(host.menuResource.getMenuText(4183, 0), ImageLoader.getIcon(0x1485), null, 77, 0, 0);
		Action action = host.menuResource.getAction(-2147483538);
		item.setEnabled(host.getActionManager().isEnabled3(110));
		item.order = 0;
		item.addActionListener(action);
		menu2.add(item);

		item = EMenuItem.create(host.menuResource.getMenuText(4184, 0), ImageLoader.getIcon(0x1486), null, 89, 0, 0);
		item.addActionListener(host.menuResource.getAction(112));
		item.setEnabled(host.getActionManager().isEnabled3(112));
		this.menu2.add(item);

	}
	// Records the clicked symbol in the recent list first, then inserts it with the flag set
	// during the last build.
	public void actionPerformed(ActionEvent e) {
		Object o = e.getSource();
		if(o instanceof EMenuItem) {
			selectedIcon = ((EMenuItem)o).getIcon();
			if(selectedIcon instanceof LabelIcon) {
				saveRecent(((LabelIcon)selectedIcon).getKey(), ((LabelIcon)selectedIcon).getValue());
				SymbolConfig.insertSymbol(host, (LabelIcon)selectedIcon,numbered);
			}
		}
	}

	/**
	 *
	 * @param firstLabel 图标的第一个值
	 * @param secondLabel 第二个值
	 */
	public void saveRecent(String firstLabel, String secondLabel) {

        if(firstLabel == null || secondLabel == null) {
			return ;
		}

		List list = new ArrayList();

    	String[] saves = PlaySettings.getRecentSymbols();
        if(saves == null){
            list.add(firstLabel);
            list.add(secondLabel);
        }else{
            // Stored pairs are read from last to first, dropping any pair whose key equals the new
            // one. A null key ends the scan. The list therefore holds the old pairs reversed,
            // oldest first.
            for(int i = saves.length - 2; i >= 0; ){
                if(saves[i] == null)break;
                if(!saves[i].equals(firstLabel)){
                    list.add(saves[i]);
                    list.add(saves[i + 1]);
                    i = i - 2;
                }else{
                    i = i - 2;
                }
            }
            list.add(firstLabel);
            list.add(secondLabel);
            // Past 30 strings the first pair, the oldest, is dropped. One removal is enough as
            // long as the stored array held at most 15 pairs.
            if(list.size() > 30){
                list.remove(0);
                list.remove(0);
            }
        }


        saves = new String[list.size()];
        int index = 0;
        // Writing pairs back from the end puts the new pair first. For example, saves [a, fa, b,
        // fb] and a click on b give [b, fb, a, fa].
        for(int i = list.size() - 2; i >= 0; i = i - 2){
            saves[index++] = (String)list.get(i);
            saves[index++] = (String)list.get(i + 1);
        }

		PlaySettings.setRecentSymbols(saves);
	}
	/**
	 * 获取与菜单相关的AppContext2对象
	 * @return AppContext2 对象
	 */
	public AppContext2 getHost() {
		return host;
	}
	public EMenu getMenu(){
		return menu2;
	}

}
