/*
 * Symbol menu whose items, when clicked, insert their symbol through SymbolConfig. It also exposes
 * the shared entries as two parallel arrays for batch insertion. defaultTable supplies ten circled
 * symbols with resolved fonts while entries is still empty.
 */
package app.symbol;

import emo.ebeans.EMenuItem;
import emo.system.AppContext2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.Icon;

public class CircledNumberMenu extends AbstractSymbolMenu implements ActionListener{
    private Icon icon;
    private AppContext2 context;

    public CircledNumberMenu(AppContext2 context, int iNum) {
        // A null context is replaced by the one AppContext2.findContext(null) returns.
        if (context == null) {
            context = AppContext2.findContext(null);
        }
        this.context = context;
        // Non-positive counts fall back to 8 columns.
        columns = iNum > 0? iNum : 8;
    }

    /**
     * Returns the symbols and their font names as two arrays, or null if there are none.
     */
    public Vector getSymbolTable() {

        // Returns null before any menu has filled entries. Example: [a, f1, b, f2] becomes the
        // vector {[a, b], [f1, f2]}.
        int len = entries.size();
        if (len <= 0) {
            return null;
        }
        Vector returnValue = new Vector();

        String[] symbols = new String[len/2];
        String[] fontNames = new String[len/2];
        for (int i = 0; i < len; i+=2) {
            symbols[i/2] = (String)entries.get(i);
            fontNames[i/2] = (String)entries.get(i+1);
        }
        returnValue.add(symbols);
        returnValue.add(fontNames);

        return returnValue;
    }


    @Override
    public void actionPerformed(ActionEvent e) {

        Object src = e.getSource();
        if (src instanceof EMenuItem) {
            icon = ((EMenuItem)src).getIcon();
            if (icon instanceof LabelIcon) {
                SymbolConfig.insertSymbol(context, (LabelIcon)icon, false);
            }
        }
    }

    public static Vector defaultTable(AppContext2 context) {
        // The built vector is not stored in entries, so each call while empty builds it again.
        // Otherwise the shared vector itself is returned, not a copy.
        if (entries.size() <= 0) {
            String[] circled = { "\u2460", "\u2461", "\u2462", "\u2463","\u2464","\u2465", "\u2466","\u2467","\u2468","\u2469"};
            String font = "";
            Vector returnValue = new Vector();
            for (int i = 0; i < 10; i++) {
                font = "Meiryo";

                font = SymbolConfig.resolveFontForChar(font, circled[i].charAt(0), context);
                returnValue.add(circled[i]);
                returnValue.add(font);
            }
            return returnValue;
        } else {
            return entries;
        }
    }
}
