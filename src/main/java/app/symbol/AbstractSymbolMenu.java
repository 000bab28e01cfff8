/*
 * Builds a grid menu panel of symbol icons from a SymbolMap and caches it per instance. The static
 * entries vector is shared by every instance and subclass. The first build that finds it empty
 * fills it with alternating symbol and font-name pairs. Later builds reuse those pairs even if
 * given a different map. Subclasses such as CircledNumberMenu read entries directly to expose the
 * same symbols outside the menu.
 */
package app.symbol;

import app.cover.MenuPanel;
import emo.ebeans.EAction;
import emo.ebeans.EMenuItem;
import emo.ebeans.data.MenuData;
import emo.ebeans.data.MenuGroup;
import emo.system.AppContext2;

import java.util.Enumeration;
import java.util.Vector;

public abstract class AbstractSymbolMenu {
    /**
     * symbols and their font names, stored alternately
     */
    static Vector entries = new Vector();
    /**
     * Cached result of buildMenu; once set, later calls return it without reading their arguments.
     */
    MenuPanel menu = null;

    /**
     * Written into slot 1 of the menu data array; subclasses may change it in their constructors.
     */
    int columns = 8;

    /**
     * Returns null for a null map, and also when entries end up empty; in that case menu stays
     * null, so a later call tries again.
     */
    public MenuPanel buildMenu(SymbolMap symbols, AppContext2 context, String title, int eventId) {
        if (symbols == null) {
            return null;
        }
        if (menu != null) {
            return menu;
        }

        Enumeration chars = symbols.keys();
        // Filled only while empty, so the first map to reach here decides the entries for all
        // instances; the order follows the map's key enumeration.
        if (entries.size() <= 0) {
            while (chars.hasMoreElements()) {
                String ch = (String) chars.nextElement();
                String font = "Meiryo";
                // Starts from a default font and lets SymbolConfig pick one able to show this
                // character; the result may be null or empty.
                font = SymbolConfig.resolveFontForChar(font, ch.charAt(0), context);
                if (font != null && font.length() > 0) {
                    // only the part before '|' is the font name
                    int i = font.indexOf(124);
                    if (i >= 0) {
                        String testFontName = font.substring(0, i);
                        entries.add(ch);
                        entries.add(testFontName);
                    } else {
                        entries.add(ch);
                        entries.add(font);
                    }
                } else {
                    // A null or empty font is stored unchanged, so entries keep strict symbol/font
                    // alternation.
                    entries.add(ch);
                    entries.add(font);
                }
            }
        }

        int len = 0;
        if (entries != null) {
            len = entries.size();
        }
        Object[] itemDatas = null;
        if (len > 0) {
            // Slot 0 stays null and slot 1 holds the column count; each pair fills one even slot
            // with {icon, ""}, leaving the odd slot after it null. Example: 4 entries give length
            // 6, with items at 2 (entries 0,1) and 4 (entries 2,3).
            itemDatas = new Object[len + 2];
            itemDatas[1] = columns;
            for (int i = 2; i < len + 2; i += 2) {
                itemDatas[i] = new Object[]{new LabelIcon((String) entries.get(i - 2), (String) entries.get(i - 2 + 1), context, true), ""};
            }
            EAction action = new EAction();
            action.setSelectedIndex(-1);
            MenuData itemData = MenuData.create(-1, -1, 32768, null, 0, 0, itemDatas);
            itemData.modify(1, action, (char) 0);

            MenuGroup group = new MenuGroup(title, itemData, this);
            // Every menu item in the group takes the enabled state the action manager reports for
            // eventId at build time.
            boolean b = context.getActionManager().isEnabled3(eventId);
            Object[] elements = group.getElements();
            if (elements != null) {
                for (Object e : elements) {
                    if (e instanceof EMenuItem) {
                        ((EMenuItem) e).setEnabled(b);
                    }
                }
            }
            menu = new MenuPanel(itemData, 0);
            menu.add(group);
            return menu;
        }
        return null;
    }
}
