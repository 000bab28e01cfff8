/*
 * Shows a centered popup of window icons for cycling through the non-hidden listed windows while
 * Ctrl is held, then activates the chosen one. display builds the static window list and the
 * single panel on first use, and each call steps one window forward or back. updateName moves
 * currentIndex through the list, and updateHighlight moves the bordered label, scrolling the icons
 * when there are more than 21 windows. A global AWT listener and a 200 ms timer end the session. A
 * Tab, F6 or Ctrl key event with Ctrl no longer held activates the selection; other keys, mouse
 * presses, focus changes or the timer's key check cancel it.
 */
package emo.system;

import emo.ebeans.EBorder;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ScreenUtil;
import emo.ebeans.ToolTip;
import emo.ebeans.UIConstants;
import emo.enative.ENativeMethods;
import app.ui.layout.LayoutConstants;
import app.slide.view.SlideEditorPanel;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JWindow;
import javax.swing.Timer;
import javax.swing.border.Border;

/** 切换窗口时弹出的面板 */
public class SwitchWindowPanel extends EPanel implements AWTEventListener, ActionListener {

    /**
     * The only live panel; it is non-null from the first display call until dismiss, so repeated
     * display calls reuse it.
     */
    private static SwitchWindowPanel instance;
    /**
     * Snapshot of the non-hidden windows, taken once per session and not refreshed while the panel
     * is open.
     */
    private static Vector windows;
    private Timer timer;
    private ELabel[] iconLabels;
    private ELabel nameLabel;
    private Border highlightBorder = BorderFactory.createLineBorder(Color.BLUE, 2);
    /**
     * Index into windows of the selected window; it starts at 0, so the first forward step selects
     * the second listed window.
     */
    private int currentIndex;
    /**
     * Index into iconLabels of the bordered label; it equals currentIndex until the icons scroll.
     */
    private int highlightIndex;

    /**
     * Created once with the first owner's frame and kept after dismiss; each session re-adds and
     * repositions the panel in it.
     */
    private static JWindow window;
    private static final int COLUMNS = 7;
    private static final int GAP = 3;
    /**
     * Room for seven icons plus a margin on each side; no row is wider than this.
     */
    private static final int PANEL_WIDTH = LayoutConstants.LEFT_MARGIN * 2 + (LayoutConstants.ICON_SIZE * COLUMNS);


    private AppContext2 owner;

    public static void display(AppContext2 c, boolean forward) {
        CallbackHandler activeDoc = c.getActiveView();
        if (activeDoc != null && activeDoc instanceof SlideEditorPanel) {
            SlideEditorPanel sc = (SlideEditorPanel) activeDoc;
            if (sc != null && sc.isPopupActive()) {
                return;
            }
        }

        // The list is built only when absent, i.e. on the first call of a session. With fewer than
        // two visible windows there is nothing to switch to and no panel is shown.
        if (windows == null) {
            windows = new Vector(0);
            ActionInfo[] ws = c.windowManager.listedWindows;
            for (int i = 0, len = ws.length; i < len; i++) {
                ActionInfo tmp = ws[i];
                if (!tmp.hidden) {
                    windows.add(tmp);
                }
            }
            if (windows.size() < 2) {
                windows.removeAllElements();
                windows = null;
                return;
            }
        }
        // Creating the panel shows it; moveHighlight then takes the first step, so even the first
        // call selects a window other than index 0.
        if (instance == null) {
            instance = new SwitchWindowPanel(c);
        }
        instance.moveHighlight(forward);
    }

    private SwitchWindowPanel(AppContext2 c) {
        super(17);
        setLayout(null);
        owner = c;
        // The listener is global, so it sees the key, mouse and window events handled in
        // eventDispatched for the whole application until dismiss removes it.
        Toolkit.getDefaultToolkit().addAWTEventListener(this, 2136L);
        // Icons are placed first because their bottom edge fixes where the name label goes and how
        // tall the panel is.
        int icon_areaHeight = layoutIcons();
        nameLabel = new ELabel();
        nameLabel.setBorder(EBorder.TEXT_BORDER);
        add(nameLabel);
        int x = LayoutConstants.LEFT_MARGIN;
        int y = icon_areaHeight + LayoutConstants.LABEL_OFFSET_Y;
        nameLabel.setBounds(x, y, LayoutConstants.ICON_SIZE * COLUMNS, LayoutConstants.LABEL_HEIGHT);
        int panel_height = y + LayoutConstants.LABEL_HEIGHT + LayoutConstants.GRID_TOP;
        setPreferredSize(new Dimension(PANEL_WIDTH, panel_height));
        setBorder(BorderFactory.createLineBorder(Color.BLACK));
        Insets insets = ScreenUtil.getScreenInsets(0, c.getFrame());
        Rectangle bound = ScreenUtil.getBounds(0);
        // Centers the panel in the screen area left after the insets, e.g. a 1000 px wide area and
        // a 300 px panel give x = 350.
        x = (bound.width - insets.left - insets.right - PANEL_WIDTH) / 2;
        y = (bound.height - insets.top - insets.bottom - panel_height) / 2;
        if (window == null) {
            window = new JWindow(c.getFrame());
        }
        window.setLocation(x, y);
        window.add(this);
        window.invalidate();
        window.pack();
        window.setVisible(true);

        // Calls actionPerformed every 200 ms until dismiss stops it.
        timer = new Timer(200, this);
        timer.setRepeats(true);
        timer.start();
    }

    /**
     * Kinds 0, 1 and 2 have fixed icons; other kinds ask the plugin for property 22 and fall back
     * to a generic icon.
     */
    private Icon iconFor(ActionInfo w) {
        int k = w.kind;
        switch (k) {
            case 0:
                return ImageLoader.getIcon(467);
            case 1:
                return ImageLoader.getIcon(471);
            case 2:
                return ImageLoader.getIcon(462);
        }
        Icon icon = (Icon) ComponentFactory.getPluginProperty(null, k, 22, owner.catalog);
        if (icon == null) {
            icon = ImageLoader.getIcon(2154);
        }
        return icon;
    }

    private int layoutIcons() {
        int tmp_x = 0;
        int tmp_y = 0;
        int xgap = 0;
        if (iconLabels == null) {
            // At most three rows of seven icons are shown; beyond 21 windows the scrolling branch
            // below refills these labels.
            int visible_count = Math.min(windows.size(), 3 * COLUMNS);
            iconLabels = new ELabel[visible_count];
            int initial_x = (PANEL_WIDTH - (visible_count * LayoutConstants.ICON_SIZE)) / 2;
            for (int i = 0; i < visible_count; i++) {
                ActionInfo w = (ActionInfo) windows.get(i);
                iconLabels[i] = new ELabel(iconFor(w));
                iconLabels[i].setPreferredSize(new Dimension(LayoutConstants.ICON_SIZE, LayoutConstants.ICON_SIZE));
                add(iconLabels[i]);
                // More than seven icons use a left-aligned grid, e.g. i = 9 lands in column 2 of
                // row 1. Up to seven sit on one row centered by initial_x.
                if (visible_count > 7) {
                    tmp_x = LayoutConstants.LEFT_MARGIN + (i % COLUMNS) * (LayoutConstants.ICON_SIZE);
                    tmp_y = LayoutConstants.GRID_TOP + (i / COLUMNS) * (LayoutConstants.ICON_SIZE + xgap);
                } else {
                    tmp_x = initial_x + i * (LayoutConstants.ICON_SIZE + xgap);
                    tmp_y = LayoutConstants.GRID_TOP + (i / COLUMNS) * (LayoutConstants.ICON_SIZE + xgap);
                }

                iconLabels[i].setBounds(tmp_x, tmp_y, LayoutConstants.ICON_SIZE, LayoutConstants.ICON_SIZE);
            }
        } else {
            // Refill when scrolling: labels from highlightIndex on show windows from currentIndex
            // onward, and earlier labels show the preceding windows, wrapping at both ends. E.g.
            // with 25 windows, highlight 14 and current 21, labels 14–20 get windows 21–24, 0, 1,
            // 2 and labels 13–0 get windows 20 down to 7.
            int icon_count = iconLabels.length;
            int index = highlightIndex - 1;
            int window_index = currentIndex - 1;
            while (++index < icon_count) {
                ++window_index;
                if (window_index >= windows.size()) {
                    window_index = 0;
                }
                iconLabels[index].setIcon(iconFor((ActionInfo) windows.get(window_index)));
            }
            index = highlightIndex;
            window_index = currentIndex;
            while (--index >= 0) {
                --window_index;
                if (window_index < 0) {
                    window_index = windows.size() - 1;
                }
                iconLabels[index].setIcon(iconFor((ActionInfo) windows.get(window_index)));
            }
        }
        // Bottom of the last icon placed, which the constructor uses; the refill branch returns
        // ICON_SIZE and its caller ignores the result.
        return tmp_y + LayoutConstants.ICON_SIZE;
    }

    /**
     * Order matters: updateName advances currentIndex first, and a refill inside updateHighlight
     * reads that new index.
     */
    private void moveHighlight(boolean forward) {
        updateName(forward);
        updateHighlight(forward);
    }

    private void updateName(boolean forward) {
        if (forward) {
            currentIndex++;
            if (currentIndex >= windows.size()) {
                currentIndex = 0;
            }
        } else {
            currentIndex--;
            if (currentIndex < 0) {
                currentIndex = windows.size() - 1;
            }
        }
        // Titles get a leading space, and kind 0 windows get a spreadsheet suffix.
        String name = " " + ((ActionInfo) windows.get(currentIndex)).getTitle();
        if (((ActionInfo) windows.get(currentIndex)).kind == 0) {
            name = name + " - 电子表格";
        }
        nameLabel.setText(name);
    }

    private void updateHighlight(boolean forward) {
        int old = highlightIndex;
        if (forward) {
            highlightIndex++;
            if (highlightIndex >= iconLabels.length) {
                // With more than 21 windows the highlight stays on the grid and the icons scroll
                // instead. A forward wrap lands on the first cell of the third row (14), a
                // backward wrap on the last cell of the first row (6), and layoutIcons then
                // refills around currentIndex.
                if (windows.size() > 3 * COLUMNS) {
                    highlightIndex = 2 * COLUMNS;
                    layoutIcons();
                } else {
                    highlightIndex = 0;
                }
            }
        } else {
            highlightIndex--;
            if (highlightIndex < 0) {
                if (windows.size() > 3 * COLUMNS) {
                    highlightIndex = COLUMNS - 1;
                    layoutIcons();
                } else {
                    highlightIndex = iconLabels.length - 1;
                }
            }
        }

        // The old border is cleared before the new one is set, so exactly one label stays
        // outlined.
        iconLabels[old].setBorder(null);
        iconLabels[highlightIndex].setBorder(highlightBorder);
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);
        // Draws a one-pixel frame just outside the name label after the children are painted.
        g.setColor(UIConstants.DOCK_BACKGORUND_COLOR_2);
        g.drawRect(nameLabel.getX() - 1, nameLabel.getY() - 1, nameLabel.getWidth() + 2, nameLabel.getHeight() + 2);
    }

    private void dismiss() {
        // Guards against repeated calls, since key, mouse, window and timer events can each lead
        // here.
        if (instance == null) {
            return;
        }
        // Clearing the statics makes the next display build a new window list and a new panel; the
        // JWindow itself is only hidden.
        instance = null;
        timer.stop();
        timer = null;
        Toolkit.getDefaultToolkit().removeAWTEventListener(this);
        if (window != null) {
            window.remove(this);
            window.setVisible(false);
        }
        removeAll();
        windows.removeAllElements();
        windows = null;
        iconLabels = null;
        nameLabel = null;
        highlightBorder = null;
    }

    private void activateSelected() {
        ((ActionInfo) windows.get(currentIndex)).activate(true);
        dismiss();
    }

    private void cancel() {
        dismiss();
    }

    // Interface implementation

    /**
     * Listener method. Implemented from java.awt.event.AWTEventListener.
     */
    @Override
    public void eventDispatched(AWTEvent event) {
        int type = event.getID();
        if (event instanceof KeyEvent) {
            KeyEvent ke = (KeyEvent) event;
            int ks = ke.getKeyCode();
            int mod = ke.getModifiersEx();
            if ((ks == KeyEvent.VK_TAB || ks == KeyEvent.VK_F6 || ks == KeyEvent.VK_CONTROL) && ((mod & InputEvent.CTRL_DOWN_MASK) == 0)) {
                // Ctrl released: switch to the selected window
                ToolTip.close();
                activateSelected();
            } else if (type == KeyEvent.KEY_PRESSED && ks != 0
                    && ks != KeyEvent.VK_TAB && ks != KeyEvent.VK_F6 && ks != KeyEvent.VK_SHIFT && ks != KeyEvent.VK_CONTROL) {
                // Any other real key press, apart from the switching keys and Shift, closes the
                // panel without switching.
                cancel();
            }
        } else if (event instanceof MouseEvent) {
            // Any mouse press or release anywhere closes the panel without switching.
            if (type == MouseEvent.MOUSE_PRESSED || type == MouseEvent.MOUSE_RELEASED) {
                cancel();
            }
        } else if (event instanceof WindowEvent) {
            Object src = event.getSource();
            Window opp = ((WindowEvent) event).getOppositeWindow();

            // Deactivate if focus has switched to a window which is not a JWindow
            // and if src is a document frame or a Dialog.
            if ((src instanceof DocumentFrame || src instanceof Dialog) && !(opp instanceof JWindow)) {
                cancel();
            }
        }
    }

    /**
     * Listener method. Implemented from java.awt.event.ActionListener.
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        // On each timer tick the native Ctrl state is read; a known state (not -1) whose 0x80 bit
        // is clear closes the panel without switching.
        int old_state = ENativeMethods.getKeyState(KeyEvent.VK_CONTROL);
        if ((old_state != -1) && ((old_state & 0x80) == 0)) {
            cancel();
        }
    }
}
