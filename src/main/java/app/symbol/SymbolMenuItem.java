/*
 * Menu item that listens to its own clicks. When its icon is a LabelIcon, it inserts that icon's
 * symbol through SymbolConfig.
 */
package app.symbol;

import emo.ebeans.EMenuItem;
import emo.system.AppContext2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;

public class SymbolMenuItem extends EMenuItem implements ActionListener{
    private AppContext2 context;
    private Icon icon;

    public SymbolMenuItem(AppContext2 context, String label, Object value, int itemType, int itemWidth) {
        super(label, value, itemType, itemWidth);
        this.context = context;
        // Self-registration routes every click on this item to actionPerformed below.
        addActionListener(this);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object src = e.getSource();
        if (src instanceof EMenuItem) {
            // Keeps the clicked item's icon in a field; the insertion uses it only when it is a
            // LabelIcon.
            icon = ((EMenuItem)src).getIcon();
            if (icon instanceof LabelIcon) {
                SymbolConfig.insertSymbol(context, (LabelIcon)icon, false);
            }
        }

    }
}
