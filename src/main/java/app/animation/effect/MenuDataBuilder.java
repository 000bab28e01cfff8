package app.animation.effect;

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

/**
 *  重载MenuData类，建立菜单选项的组件。
 */
public class MenuDataBuilder extends MenuData
{

    private Dimension preferredSize;
    /**
     * 构造新的MenuData
     * @param elements 原来的对象
     */
    public MenuDataBuilder(Object elements){
        super(elements);
    }

    /**
     * 创建初始的MenuData
     * @return 新创建的MenuData
     */
    public static MenuDataBuilder newMenuData(int idx, int x, int y, String label, int icon, int flag,
            Object elements)
    {
        MenuDataBuilder data = new MenuDataBuilder(elements);
        data.set(idx, x, y | 8, label, icon, flag);
        return data;
    }

    /**
     * 获得新创建的组件
     * @return 新创建的组件
     */
    public Object getCompElements(int index) {
        Object elements = getElements();
        if (elements != null) {
            if (elements instanceof Integer) {
                Object menuData = resource.getMenuData(getPluginIndex() << 16 |
                        (char) ((Integer)elements).intValue(), 0);
                if (menuData instanceof MenuData && menuData != this) {
                    return((MenuData)menuData).getCompElements(index);
                }
            }
            if (index <= 0 && (flag & 0x8000) == 0) {
                return elements;
            }
        }

        if (index < 0) {

            EMenu menu = new EMenu();
            actionPerformed(new ActionEvent(menu, 1, null));
            Container comp = menu.getPopupMenu();
            Container content=comp;
            Component[] comps = content.getComponents();
            if (comps.length == 1 && comps[0] instanceof Container) {
                Container content0 = (Container)comps[0];
                Component[] comps0 = content0.getComponents();
                if (comps0.length > 0) {
                    comps = comps0;
                    content = content0;
                }
            }
            int n = comps.length;
            boolean normal = true;
            for (int i = 0; i < n; i++) {
                Component c = comps[i];
                if (!(c instanceof EMenuItem) ||
                    (((EMenuItem)c).flag & 0x4000) == 0) {
                    normal = false;
                    break;
                }
            }
            Object[] elements1;
            if (normal) {
                elements1 = new Object[] {content.getPreferredSize(), comps};
            } else {
                if (!(content instanceof EPanel)) {
                    // 先按原大小布局，再把组件移到新的面板中
                    Dimension size = content.getPreferredSize();
                    content.setSize(size.width, size.height);
                    content.doLayout();
                    content = new EPanel();
                    content.setPreferredSize(size);
                    for (int i = 0; i < n; i++) {
                        content.add(comps[i]);
                    }
                }
                elements1 = new Component[] {content};
            }
            comp.removeAll();
            menu.recycle();
            return elements1;
        }

        if ((flag & 0x8000) != 0 && (elements instanceof short[] ||
            elements instanceof int[] ||
            elements instanceof Object[])) {
            elements =  getElement(-1) <= 2 ? null:
                    AbstractBarManager.expandArray(elements, 0, -2);
        }
        if (index == 0) {
            return elements;
        }
        if (elements == null || (elements instanceof Integer && (Integer) elements == -1)) {
            Object elements1 = processRecentCompose(0x0100|(index &~ 0x4000), 0);
            elements = (elements1 != null) ? elements1: getProperty(6);
        }

        if (resource != null) {
            index |= resource.getFlag() << 16;
        }

        Object[] objs;
        if (elements instanceof Object[]) {
            objs = (Object[])elements;
        } else {
            objs = getComponents(elements, resource, getPluginIndex(), (index &~ 0x4000) | 0x0100);
        }

        int n = objs == null ? 0 : objs.length;
        Object[] ret = n == 0 || elements != objs ? objs : new Object[n];

        Action action = null;
        int type = (flag & 0x10) == 0 ? 0: getValue('\u0004');
        int kind = getValue('\0');
        int canvastype = kind/10;
        int style = kind % 10;

        index = (index & -4) | 0x4000;
        if (style == 1)  index |= 3;
        for (int i = 0; i < n; i++) {

            Object ret1 = objs[i];
            Object txt = null;
            Object ico = null;
            if (ret1 instanceof String) {
                if (((String)ret1).length() > 0 &&
                    ((String)ret1).charAt(0) >= '\u0004') {
                    txt = ret1;
                }
            } else if (ret1 instanceof Object[]) {
                Object[] objs1 = (Object[])ret1;
                ico = objs1[0];
                txt = objs1[1];
            }
            if (! (txt instanceof String || txt == null && ico instanceof Icon)) {
                if (ret1 != null) {
                    ret1 = getComponent(ret1, resource, getPluginIndex(), index, 0);
                }
            } else {
                int flag1 = 1073741824;
                int flag2 = 0;
                if (type != 6 && style != 1) {
                    if (style == 2) {
                        flag1 = 1140851144;
                        flag2 |= 0x20008000;
                    } else {
                        flag1 = 1140850824;
                        flag2 = 0x8000;
                    }
                } else {
                    if (txt == null || ((String)txt).length() == 0) {
                        flag1 |= 0x80;
                    }
                }
                if (action == null) {
                    action = getAction();
                }
                if (action instanceof EAction && canvastype >= 1 && canvastype <= 3) {
                	flag2 |= 0x20;
                }

                EMenuItem un = new EMenuItem((String)txt, ico, flag2, flag1);

                int order = un.order = menuOrder + i;
                un.setAction(action);
                if ((flag2 & 0x20) != 0) {
                    int tmpI = ((EAction)action).getSelectedIndex();
                    if (canvastype == 2)
                    {
                    	un.setProperty(2, tmpI > 0);
                    }
                    else if (canvastype == 3)
                    {
                    	un.setProperty(2, tmpI == order);
                    }
                    else {
                        un.setProperty(2, (tmpI & (1 << order)) != 0);
                    }
                }
                ret1 = un;
            }
            if (n > 0 && ret1 instanceof EMenuItem) {
            	// preferredSize 设置
            	((EMenuItem) ret1).setPreferredSize(preferredSize.width, preferredSize.height);
            }
            ret[i] = ret1;
        }
        return ret;
    }

    public void setPreferredSize2(Dimension dim) {
    	preferredSize = dim;
    }
    
}
