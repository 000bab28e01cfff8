/*
 * A menu item for one table style that opens a three-entry popup menu while enabled, on a
 * right-button release or on Shift+F10. The popup's entries report back to this item as their
 * action listener. actionPerformed dispatches on the source item's order: 1001 and 1002 call
 * StyleUtil.applyTableStyle with true and false, and 1003 calls StyleUtil.setDefaultValue. Clicks
 * on the item itself also reach actionPerformed, which acts only if the item's own order matches
 * one of these ids.
 */
package style.gallery;

import app.doc.table.api.CharacterRun;
import app.sheet.style.StyleUtil;
import emo.ebeans.EButtonMenu;
import emo.ebeans.EMenuItem;
import emo.system.AppContext2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

public class FormatMenuItem extends EMenuItem implements MouseListener, ActionListener, KeyListener {
    private AppContext2 host;
    private CharacterRun attributes;

    public FormatMenuItem(AppContext2 context, CharacterRun attrs, String label, Object icon, int imageIndex, int actionId) {
        super(label, icon, imageIndex, actionId);
        this.host = context;
        this.attributes = attrs;
        this.exFlag |= 2097152;
        this.addMouseListener(this);
        this.addActionListener(this);
    }

    // Shift+F10 opens the context menu
    @Override
    public void keyPressed(KeyEvent event) {
        // A modifiers value of 1 means Shift alone, so Shift combined with Ctrl or Alt does not
        // match; the menu opens just below the item.
        if (event.getKeyCode() == 121 && event.getModifiers() == 1 && this.isEnabled()) {
            EButtonMenu toolbarHandler = this.buildMenu();
            toolbarHandler.show(this, 0, this.getHeight());
        }
    }

    @Override
    public void keyReleased(KeyEvent event) {
    }

    @Override
    public void keyTyped(KeyEvent event) {
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        Object source = event.getSource();
        if (source instanceof EMenuItem) {
            int componentId = ((EMenuItem) source).order;

            if (componentId == 1001) {
                StyleUtil.applyTableStyle(this.host, this.attributes, true);
            } else if (componentId == 1002) {
                StyleUtil.applyTableStyle(this.host, this.attributes, false);
            } else if (componentId == 1003) {
                StyleUtil.setDefaultValue(this.host, this.attributes);
            }
        }
    }

    @Override
    public void mouseClicked(MouseEvent event) {
    }

    @Override
    public void mouseEntered(MouseEvent event) {
    }

    @Override
    public void mouseExited(MouseEvent event) {
    }

    @Override
    public void mousePressed(MouseEvent event) {
    }

    @Override
    public void mouseReleased(MouseEvent event) {
        // Button 3 is the right mouse button; the menu opens at the pointer position.
        if (event.getButton() == 3 && this.isEnabled()) {
            EButtonMenu buttonHandler = this.buildMenu();
            buttonHandler.show(this, event.getX(), event.getY());
        }
    }

    private EButtonMenu buildMenu() {
        EButtonMenu buttonHandler = new EButtonMenu();
        buttonHandler.exFlag = 2;
        buttonHandler.flag |= 1073741824;
        // Each entry gets a mnemonic, its order id and this item as listener, which is how the
        // chosen entry reaches actionPerformed.
        EMenuItem menuItem1 = EMenuItem.create("\u5e94\u7528(\u5e76\u6e05\u9664\u683c\u5f0f)(C)", 'C', 1001, this);
        EMenuItem menuItem2 = EMenuItem.create("\u5e94\u7528\u5e76\u7ef4\u62a4\u683c\u5f0f(A)", 'A', 1002, this);
        EMenuItem menuItem3 = EMenuItem.create("\u8bbe\u4e3a\u9ed8\u8ba4\u503c(D)", 'D', 1003, this);
        buttonHandler.add(menuItem1);
        buttonHandler.add(menuItem2);
        // The separator sets the third entry apart from the two apply entries.
        buttonHandler.addSeparator();
        buttonHandler.add(menuItem3);
        return buttonHandler;
    }
}
