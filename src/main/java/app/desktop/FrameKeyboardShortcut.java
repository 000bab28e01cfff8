/*
 * Gives keyboard control over the active internal frame on a JDesktopPane: close, restore,
 * iconify, toggle maximize, and move or resize by keys. checkFrameKey maps a key code to an
 * action. For move and resize, startKeyboardFrameAction copies the frame's bounds into the
 * inherited fields, starts a DesktopManager drag or resize and selects a temporary menu.
 * processMove then changes those fields for each arrow key and hands them to the DesktopManager,
 * until Enter, Escape or the menu's action ends the operation. checkObject and processAccelerator
 * answer callbacks from EShortcut.
 */
package app.desktop;

import emo.ebeans.EButtonMenu;
import emo.ebeans.EMenuSelectionManager;
import emo.ebeans.EShortcut;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.DesktopManager;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JLayeredPane;

public class FrameKeyboardShortcut extends EShortcut implements ActionListener {

    public FrameKeyboardShortcut(JDesktopPane desktop) {
        super(desktop);
    }

    @Override
    protected void checkFrameKey(int code) {
        ActiveDocument2 frame = FrameLayout.getActiveDocument();
        if (frame == null) {
            return;
        }
        // For an iconified frame the desktop icon is the component checked below; a resize needs c
        // == frame, so an icon cannot be resized.
        JComponent c = frame;
        if (frame.isIcon()) {
            c = frame.getDesktopIcon();
        }
        // 虚拟键码：'s'=F4，'t'=F5，'u'=F6，'v'=F7，'w'=F8，'x'=F9，'y'=F10，'W'=W
        byte key = (byte) code;
        if (key != "u".charAt(0)) {
            // After closing, the key falls through the checks below, matches none of them and
            // returns.
            if (key == 'W' || key == 's') {
                frame.closeFrame(true);
            }
        }
        if (key == 't') {
            if (frame.isIcon()) {
                frame.setIconified(false);
            }
        } else if (key == 'x') {
            frame.setIconified(true);
        } else if (key == 'y') {
            if (frame.isMaximum()) {
                frame.setMaximized(false);
            } else {
                frame.setMaximized(true);
            }
        } else if (!frame.isMaximum()) {
            if (key != 'v') {
                if (key != 'w' || c != frame) {
                    return;
                }
            }
            startKeyboardFrameAction(key);
        }
    }

    public void startKeyboardFrameAction(int code) {
        ActiveDocument2 frame = FrameLayout.getActiveDocument();
        if (frame == null) {
            return;
        }
        JComponent component = frame;
        if (frame.isIcon()) {
            component = frame.getDesktopIcon();
        }
        // These inherited fields hold the working bounds that processMove changes and submits
        // again, starting from the component's current position and size.
        x = component.getX();
        frameY = component.getY();
        width = component.getWidth();
        height = component.getHeight();
        DesktopManager m = desktop.getDesktopManager();
        directionY = 0;
        directionX = 0;
        if (code == 'v') {
            // type tells processMove the mode: negative for move, positive for resize, zero for
            // none.
            type = -1;
            m.beginDraggingFrame(component);
        } else if (code == 'w') {
            type = 1;
            m.beginResizingFrame(component, 0);
        }
        if (component == frame) {
            // The glass pane is shown only for a real frame and not for its desktop icon;
            // hideGlassPane is its counterpart.
            frame.getGlassPane().setVisible(true);
        }
        // The temporary menu on the drag layer is selected through the menu selection manager, and
        // its action is what actionPerformed turns into endMove.
        EButtonMenu cm = new EButtonMenu(11789);
        desktop.add(cm, JLayeredPane.DRAG_LAYER);
        cm.setActionListener(this);
        EMenuSelectionManager.selectMenu(cm);
        pop = cm;
        movingComponent = component;
    }

    @Override
    protected boolean processMove(KeyEvent e, int code) {
        // Keys are ignored while no move or resize is active, or while the manager still reports
        // pop as its menu.
        if (type == 0 || EMenuSelectionManager.manager().isMenu(pop)) {
            return true;
        }
        DesktopManager m = desktop.getDesktopManager();
        Rectangle outBounds = desktop.getBounds();
        Rectangle inBounds = movingComponent.getBounds();
        int margin = 5;
        // One step is 10 pixels with no modifier and 1 pixel with any modifier held.
        int shift = e.getModifiers() == 0 ? 10 : 1;
        if (code == KeyEvent.VK_ENTER || code == KeyEvent.VK_ESCAPE) {
            endMove(code);
            return true;
        }
        if (type < 0) {
            if (code == KeyEvent.VK_UP) {
                frameY -= shift;
                // The clamp keeps at least margin pixels of the frame inside the desktop: with
                // height 300, moving up to frameY = -296 would leave 4 pixels, so frameY becomes
                // -295.
                if (frameY + inBounds.height < margin) {
                    frameY = -(inBounds.height - margin);
                }
            } else if (code == KeyEvent.VK_DOWN) {
                frameY += shift;
                if (frameY + margin > outBounds.height) {
                    frameY = outBounds.height - margin;
                }
            } else if (code == KeyEvent.VK_LEFT) {
                x -= shift;
                if (x + inBounds.width < margin) {
                    x = -(inBounds.width - margin);
                }
            } else if (code == KeyEvent.VK_RIGHT) {
                x += shift;
                if (x + margin > outBounds.width) {
                    x = outBounds.width - margin;
                }
            }
            m.dragFrame(movingComponent, x, frameY);
        } else {
            if (code == KeyEvent.VK_DOWN || code == KeyEvent.VK_UP) {
                inBounds = movingComponent.getBounds();
                if (code == KeyEvent.VK_DOWN) {
                    frameY += shift;
                } else {
                    frameY -= shift;
                }
                // Up and Down move the top edge while the bottom edge stays in place, leaving at
                // least 60 pixels of height: for y 100 and height 200, a frameY of 250 becomes
                // 240, and height becomes 100 - 240 + 200 = 60.
                if (frameY > inBounds.y + inBounds.height - 60) {
                    frameY = inBounds.y + inBounds.height - 60;
                }
                height = inBounds.y - frameY + inBounds.height;
                m.resizeFrame(movingComponent, x, frameY, width, height);
                return true;
            }
            if (code == KeyEvent.VK_LEFT || code == KeyEvent.VK_RIGHT) {
                if (code == KeyEvent.VK_LEFT) {
                    width -= shift;
                } else {
                    width += shift;
                }
                // Left and Right move only the right edge, keeping x fixed, and the width never
                // goes below 150.
                width = width < 150 ? 150 : width;
                m.resizeFrame(movingComponent, x, frameY, width, height);
            }
        }
        return true;
    }

    protected void hideGlassPane(JComponent target) {
        // Desktop icons are not JInternalFrames and have no glass pane, so they are skipped.
        if (target instanceof JInternalFrame) {
            ((JInternalFrame) target).getGlassPane().setVisible(false);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // pop is cleared first, so a second event with ID 0 finds it null and does not end the
        // operation again.
        if (e.getID() == 0 && pop != null) {
            pop = null;
            endMove(0);
        }
    }

    @Override
    public Object checkObject(int type, Object source) {
        // Callback codes from EShortcut: 5 asks for the bar manager, 7 shows the context popup for
        // a mouse event, 10 stops the active console and 45 passes a key event to frame key
        // handling. Any other code yields null.
        switch (type) {
            case 5: {
                return MainFrame.barManager;
            }
            case 7: {
                MouseEvent mouseEvent = (MouseEvent) source;
                HmtxTable mouseProcessor = new HmtxTable(1);
                mouseProcessor.showPopup((JComponent) mouseEvent.getSource(), mouseEvent.getX(), mouseEvent.getY());
                return null;
            }
            case 10: {
                AppContext2.getActiveConsole().stop();
                return null;
            }
            case 45: {
                KeyEvent e = (KeyEvent) source;
                processFrameKey(e.getKeyCode());
                return source;
            }
        }
        return null;
    }

    @Override
    protected int processAccelerator(Component source, int key, boolean closing) {
        // Accelerators go to the macro state's loaded accelerator table only when closing is true;
        // otherwise -1 is returned.
        if (closing) {
            return MainFrame.macroState.ensureLoaded().fireAccelerator(source, key, 0, 0);
        }
        return -1;
    }

}
