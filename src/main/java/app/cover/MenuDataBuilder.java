package app.cover;

import emo.ebeans.EAction;
import emo.ebeans.EMenu;
import emo.ebeans.EMenuItem;
import emo.ebeans.EPanel;
import emo.ebeans.data.AbstractBarManager;
import emo.ebeans.data.MenuData;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.Icon;

public class MenuDataBuilder extends MenuData {
	private Object owner;
	
	private Dimension itemSize;
	
	public MenuDataBuilder(Object owner) {
		super(owner);
	}
	
	public void setItemSize(Dimension d) {
		itemSize = d;
	}
	
	public static MenuDataBuilder create(int type, int order, int flag, String text, int stype,
			int score, Object bind) {
		MenuDataBuilder menu = new MenuDataBuilder(bind);
		menu.set(type, order, flag | 8, text, stype, score);
		return menu;
	}
	
	@Override
	public Object getCompElements(int mode) {
		Object elements = getElements();
		if (elements != null) {
			if (elements instanceof Integer) {
				int id = getPluginIndex() << 16 | (char) ((Integer) elements).intValue();
				Object r = resource.getMenuData(id, 0);
				if (r instanceof MenuData && r != this) {
					return ((MenuData) r).getCompElements(mode);
				}
			}
			
			if (mode > 0 || (flag & 0x8000) != 0) {
			} else {
				return elements;
			}
		}
		
		
		if (mode < 0) {
			
			EMenu gp = new EMenu();
			actionPerformed(new ActionEvent(gp, 1, null));
			
			Container otherPanel = gp.getPopupMenu();
			Component[] children = otherPanel.getComponents();
			
			Container p = otherPanel;
			// 弹出菜单只含一个容器时，改用该容器中的组件
			if(children.length == 1 && children[0] instanceof Container){
				Container c = (Container)children[0];
				Component[] inner = c.getComponents();
				if(inner.length > 0){
					children = inner;
					p = c;
				}
			}
			int count = children.length;
			boolean m = true;
			for (int i = 0; i < count; i++) {
				Component mi = children[i];
				if (!(mi instanceof EMenuItem) || (((EMenuItem) mi).flag & 0x4000) == 0) {
					m = false;
					break;
				}
			}
			if (m) {
				elements = new Object[] { p.getPreferredSize(), children };
			} else {
				if (!(p instanceof EPanel)){
					Dimension d = p.getPreferredSize();
					p.setSize(d.width, d.height);
					p.doLayout();
					EPanel pp = new EPanel();
					pp.setPreferredSize(d);
					for (int i = 0; i < count; i++){
					  pp.add(children[i]);
					}
					p = pp;
				}
				elements = new Component[] {p};
			}
			otherPanel.removeAll();
			gp.recycle();
			return elements;
		}
		
		if (((flag & 0x8000) != 0)
				&& (elements instanceof short[] || elements instanceof int[] || elements instanceof Object[])) {
			elements = getElement(-1) <= 2 ? null : AbstractBarManager.expandArray(elements, 0, -2);
		}
		
		if (mode == 0) {
			return elements;
		}
		
		// 处理对组的最近使用菜单的扩展
		if (elements == null || ((elements instanceof Integer) && ((Integer) elements).intValue() == -1)) {
			elements = processRecentCompose(mode & ~0x4000 | 0x100, 0);
			if (elements == null)
				elements = getProperty(6);
		}

		// 第一步先取得要加入的菜单资源
		if (resource != null) {
			mode |= resource.getFlag() << 16;
		}
		Object[] p = (elements instanceof Object[]) ? (Object[]) elements : getComponents(elements, resource,
				getPluginIndex(), mode & ~0x4000 | 0x100);
		int count = (p != null) ? p.length : 0;
		
		Object[] r = (elements == p) && count != 0 ? new Object[count] : p;

		EMenuItem mi;
		Action action = null;

		// 第二步，生成最终的子菜单项（按钮菜单或带图标的菜单等）
		int iview = (flag & 0x40000000) == 0 ? 0 : getValue('\u0005'); // 图标类型
		int tview = (flag & 0x10) == 0 ? 0 : getValue('\u0004'); // 文字类型
		int action_id = getValue('\0'); // the action id
		int group = action_id / 10;
		int style = action_id % 10;
		
		int cm = (mode & ~3) | 0x4000;
		if (style == 1) {
			cm |= 3;
		}
		for (int i = 0; i < count; i++) {
			Object item = p[i];
			Object text = null;
			Object icon = null;
			if (item instanceof String) {
				if (((String) item).length() > 0 && ((String) item).charAt(0) >= '\u0004') {
					text = item;
				}
			} else if (item instanceof Object[]) {
				icon = ((Object[]) item)[0];
				text = ((Object[]) item)[1];
			}
			if ((text instanceof String) || (text == null && (icon instanceof Icon))) {
				
				int c = 0x40000000;
				int cc1=0;
				
				if (tview == 6 || (style == 1)) {
					if (text == null || ((String) text).length() == 0) {
						c |= 0x80;
					}
				} else if (style == 2) {
					c = 0x440001C8;
					cc1 |= 0x20008000;
				} else {
					c = 0x44000088;
					cc1 |= 0x8000;
				}
				if (action == null) {
					action = getAction();
				}
				if (action instanceof EAction && (group >= 1 && group <= 3))
					cc1 |= 0x20;
				mi = new ThumbnailMenuItem((String) text, icon,cc1, c);
				int order = mi.order = menuOrder + i;
				mi.setAction(action);
				if ((cc1 & 0x20)!=0) {
					int current = ((EAction)action).getSelectedIndex();
					if (group==2) {
						mi.setProperty(2, current>0);
					}else if (group==3) {
						mi.setProperty(2, current==order);
					}else  {
						 int a1 = 1 << order;
						 mi.setProperty(2, (current&a1)!= 0);
					}
				}
			} else if (item != null) {
				mi = (EMenuItem) getComponent(item, resource, getPluginIndex(), cm, 0);
			} else {
				mi = null;
			}
			
			if (iview > 0) {
				boolean isMenuItem = mi instanceof EMenuItem;
			}
			mi.setPreferredSize(itemSize.width, itemSize.height);
			
			
			r[i] = mi;
		}
		return r;
	}

}
