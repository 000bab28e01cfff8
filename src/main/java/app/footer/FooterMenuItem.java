/*
 * Menu item that, when activated, asks InsertMenuHandler to insert the alternate auto-text entry
 * numbered by the order it was built with.
 */
package app.footer;

import emo.ebeans.EMenuItem;
import emo.system.AppContext2;

import app.ui.menu2.InsertMenuHandler;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 自定义页脚的菜单项.
 * <p>
 * 自定义了响应事件.
 */
@SuppressWarnings("serial")
public class FooterMenuItem extends EMenuItem implements ActionListener {

    private AppContext2 app;

    private int index;

    public FooterMenuItem(AppContext2 app, int order, String name, Object icon, int width, int height) {
        super(name, icon, width, height);
        this.app = app;
        this.index = order;
        // Registers itself as its own listener, so actionPerformed runs on each activation of this
        // item.
        addActionListener(this);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object obj = e.getSource();

        if (obj instanceof EMenuItem) {
            // Acts only when the source's order field equals the stored index; otherwise the event
            // is ignored.
            if (((EMenuItem) obj).order != index) {
                return;
            }

            new InsertMenuHandler(app).insertAutoTextAlt(index);
        }
    }
}
