/*
 * Shows a delayed, rich tooltip window for menu items and buttons: a bold title, an optional icon,
 * wrapped content paragraphs and an optional help link that opens a search panel. processMouse
 * routes mouse events to one shared instance, and mouseEntered starts a 750 ms single-shot timer.
 * When it fires, actionPerformed finds the owning window, builds or reuses a JWindow whose content
 * pane is this instance, and calls setPaintText to size and place it. initData turns the
 * TooltipData into layout fields that paint and mouseMoved read back. Most state is static, so
 * only one tooltip is tracked at a time.
 */
package emo.ebeans;

import game.commonkit.ColorUtil;
import emo.commonkit.font.FontCache;
import emo.ebeans.data.IResource;
import emo.ebeans.data.TooltipData;
import emo.ebeans.taskpane.ITaskPanel;
import emo.system.DocumentFrame;
import emo.system.ImageLoader;
import emo.system.AppContext2;
import emo.system.ActionCommand;
import emo.system.MenuResource;

import app.sheet.edit.SheetUtil;
import app.menu2.MenuEntryPanel;
import app.menu2.PopupMenuPanel;
import app.search2.SearchPanel;

import ui.LayoutMetrics;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.RoundRectangle2D;
import java.util.Timer;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JWindow;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;


public class ToolTip2022 extends ToolTip implements ActionListener, MouseListener, MouseMotionListener {

    /**
     * The single instance that processMouse forwards events to; the other static fields describe
     * the tooltip this instance is currently showing.
     */
    private static ToolTip2022 TOOL_TIP_2022 = new ToolTip2022();

    /**
     * hasIcon starts as "the message names a picture" and is cleared when no icon can be loaded.
     * hasHelp copies the message's help flag and turns on the help row and its hit test.
     */
    private boolean hasIcon, hasHelp;
    private ImageIcon icon;
    /**
     * Single-shot delay timer whose listener is the instance that created it; each constructor
     * call replaces it.
     */
    private static javax.swing.Timer acTimer;
    /**
     * Wrap width for content text, recomputed on each construction; a title wider than this widens
     * the whole tooltip.
     */
    private static int CONTENT_MAX_WIDTH;

    /**
     * x and y first hold the pointer position inside the hovered component and later the pointer
     * inside the tooltip. width, height and textWidth are the layout size worked out by initData
     * and setPaintText.
     */
    private int x, y, width, height, textWidth;

    private static JWindow window; //所在的Window

    private static Font font, titleFont;
    private static JComponent button; // 上一次访问的按钮

    /**
     * True while the pointer is on the button or on the tooltip itself; the window is made visible
     * only if this is still true when the timer fires.
     */
    boolean stopClosing;

    private Cursor cursor;
    private static boolean hasWindow; // InEDT

    /**
     * When false, the tooltip has been shrunk to its title alone because the full layout did not
     * fit, and paint skips the body.
     */
    private boolean canlayout; // EDT

    /**
     * frame holds the identity hash of the window that owns the tooltip. helpHeight and helpWidth
     * are the top and left edges of the clickable help row. HEIGHT is one text line's height plus
     * 3 pixels.
     */
    private int frame, helpHeight, helpWidth, HEIGHT; // EDT

    private boolean isMenu;
    /**
     * Data for the tooltip now pending or shown; it is set only on MOUSE_ENTERED, and a null value
     * makes actionPerformed do nothing.
     */
    static TooltipData message;
    String title;
    Vector contents;
    boolean inHelp; // EDT 用于记录鼠标是否光标切换成手型
    /**
     * Runs the delayed close tasks queued by mouseExited; close purges its cancelled tasks.
     */
    private static Timer closeTimer = new Timer("close");
    AppContext2 maincontrol;
    /**
     * Time of the last mouse entry, so mouseExited can tell a quick pass (under 750 ms) from a
     * real hover.
     */
    private long enterTime;

    /**
     * The fonts are set only once, but the width limit and acTimer are rebuilt each time. The
     * limit is the larger of 120 DPI-scaled pixels and ten widths of a CJK character. The
     * listeners added here receive events on the tooltip itself once it is the window's content
     * pane.
     */
    public ToolTip2022() {
        super(null);
        if (font == null) {
            font = UIConstants.FONT;
            titleFont = font.deriveFont(Font.BOLD);
        }

        FontMetrics fm = FontCache.getFontMetrics(font);
        CONTENT_MAX_WIDTH = Math.max(UIConstants.DPIAdjust(120), fm.charWidth('详') * 10);

        acTimer = new javax.swing.Timer(1000, this);
        acTimer.setRepeats(false);

        addMouseListener(this);
        addMouseMotionListener(this);
        canlayout = true;
    }

    /**
     * Detaches from the current button, stops the pending show, drops cancelled close tasks and
     * disposes the window if one is showing. Any exception from dispose is swallowed so that
     * closing cannot fail.
     */
    public static void close() {
        if (button != null) {
            button = null;
            acTimer.stop();
            closeTimer.purge();
        }
        TOOL_TIP_2022.canlayout = true;
        if (hasWindow) {
            hasWindow = false;
            try {
                window.dispose();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Turns message into layout: title text, content segments, icon, text width and the total
     * width and height. With no message, only HEIGHT is updated.
     */
    public void initData() {
        HEIGHT = EBeanUtilities.getFontMetrics(font, 0).getHeight() + 3;
        if (message == null) {
            return;
        }
        // Starting height is the top padding plus one title line; the content column starts after
        // the left padding.
        int contentHeight = LayoutMetrics.PADDING + HEIGHT, contentWidth = LayoutMetrics.PADDING, iconHeight = 0;
        //如果有图，计算好图的大小
        if (hasIcon = message.pictureID != null) {

            // The picture name is looked up as a static int field of TipIconIDCons by reflection.
            // A missing field, a lookup error or the value -1 all leave the tooltip without an
            // icon.
            try {
                Class c = Class.forName("emo.ebeans.TipIconIDCons");
                int ID = c.getField(message.pictureID).getInt(c);
                icon = ID != -1 ? ImageLoader.getScaledIcon(ID, maincontrol.iconContext) : null;
            } catch (Exception exp) {
                icon = null;
            }

            if (icon != null) {
                contentWidth += LayoutMetrics.ICON_WIDTH + LayoutMetrics.GAP;
                iconHeight = LayoutMetrics.ICON_HEIGHT + LayoutMetrics.GAP;
            } else {
                hasIcon = false;
            }
        }

        // ASCII parentheses in the title become full-width ones; mousePressed relies on this when
        // it cuts the search keyword at the first full-width '('.
        char iconStart = '\uff08';//（
        char iconEn = '\uff09';//）
        title = message.title.replace('(', iconStart).replace(')', iconEn);

        // For one specific menu item id, the title comes from the button's own tool tip text.
        if (button instanceof EMenuItem) {
            EMenuItem item = (EMenuItem) button;
            if ((item.type & 2) != 0 && item.menuData.id == 8835) {
                title = EBeanUtilities.processText(button.getToolTipText(), 27);
            }
        }

        int strLen = FontCache.getFontMetrics(titleFont).stringWidth(title);//标题宽度
        // The title limit includes the icon column when there is an icon. Example with a 120 px
        // limit and no icon: a 150 px title gives width2 = 150, and a 100 px title keeps width2 at
        // 120.
        int rate = 0;
        if (strLen > (hasIcon ? LayoutMetrics.ICON_WIDTH + LayoutMetrics.GAP + CONTENT_MAX_WIDTH : CONTENT_MAX_WIDTH)) {
            rate = 1; // 标题超过最大宽度
        }
        int width2 = rate != 0 ? (hasIcon ? strLen - (LayoutMetrics.ICON_WIDTH + LayoutMetrics.GAP) : strLen) : CONTENT_MAX_WIDTH;

        // In the content, "/L" marks a paragraph break, rewritten to '#', and "/@L" becomes a
        // newline inside a paragraph.
        String message = this.message.content.replaceAll("/L", "#").replaceAll("/@L", "\n");
        //存储说明
        char[] data = message.toCharArray();
        int  end = 0, index = 0;
        contents = new Vector();
        // Splits at each '#' and adds a segment before it; end marks the last character, and the
        // text after the last '#' is added after the loop. Example: "ab#cd" gives "ab" then "cd".
        // Empty content gives no segments.
        for (int i = 0; i < data.length; i++) {
            if (data[i] == '#') {
                contents.add(message.substring(index, i));
                index = i + 1;
            }
            if (i == data.length - 1 && end == 0) {
                end = i;
            }
        }
        if (index != end) {
            contents.add(message.substring(index, end + 1));
        }
        // 计算文本的行数与高度
        int  columnType = 768;
        // Wraps the whole text (with paragraph breaks turned into newlines) at width2, which is
        // packed into the high 16 bits of the width argument. Trailing null rows in the result are
        // dropped, so line2 counts only real lines.
        Object[] o2 = (Object[]) EBeanUtilities.changeText(message.replaceAll("#", "\n").toCharArray(), font, message.length(), width2 << 16 | 0xec, columnType);
        int line2 = o2.length;
        while (line2 > 0 && (o2[line2 - 1] == null)) {
            line2--;
        }
        // The body is as tall as the icon, or as the wrapped lines plus one gap per paragraph,
        // whichever is greater.
        contentHeight += Math.max(iconHeight, line2 * HEIGHT + contents.size() * LayoutMetrics.GAP);

        // helpHeight and helpWidth mark where the help row and its label start, for the hit test
        // in mouseMoved. The row adds two gaps and one line of height.
        if (hasHelp = this.message.helgFlag) {
            helpHeight = contentHeight + LayoutMetrics.GAP * 2;
            helpWidth = LayoutMetrics.PADDING + HEIGHT + UIConstants.DPIAdjust(4);
            contentHeight += LayoutMetrics.GAP * 2 + HEIGHT;
        }

        contentWidth += width2 + LayoutMetrics.PADDING;
        contentHeight += LayoutMetrics.PADDING;
        width = contentWidth;
        height = contentHeight;
        textWidth = width2;
    }

    /**
     * 事件传递
     *
     * @param e
     */
    public static void processMouse(MouseEvent e, EMenuItem item, boolean isMenu, Object message) {
        // A null event ends the dispatch. State is cleared only if the ending item is still the
        // tracked button, so a newer hover is not wiped out.
        if (e == null) {// 事件全部传递结束
            if (button == item) {
                close();
                ToolTip2022.message = null;
                TOOL_TIP_2022.title = null;
                TOOL_TIP_2022.contents = null;
                TOOL_TIP_2022.maincontrol = null;
            }
            return;
        }
        if (window == null) {
            window = getWindow();
        }
        TOOL_TIP_2022.isMenu = isMenu;
        // Only MOUSE_ENTERED updates the message; data that is not a TooltipData becomes null,
        // which later stops the timer action.
        switch (e.getID()) {
            case MouseEvent.MOUSE_CLICKED:
                TOOL_TIP_2022.mouseClicked(e);
                break;
            case MouseEvent.MOUSE_PRESSED:
                TOOL_TIP_2022.mousePressed(e);
                break;
            case MouseEvent.MOUSE_MOVED:
                TOOL_TIP_2022.mouseMoved(e);
                break;
            case MouseEvent.MOUSE_ENTERED:
                ToolTip2022.message = (message instanceof TooltipData) ? ((TooltipData) message) : null;
                TOOL_TIP_2022.mouseEntered(e);
                break;
            case MouseEvent.MOUSE_EXITED:
                TOOL_TIP_2022.mouseExited(e);
                break;
        }
    }

    //recipient of the MOUSE_ENTERED event and starts a timer
    @Override
    public void mouseEntered(MouseEvent e) {

        // 0x1c00 is the sum of the button 1, 2 and 3 down masks, so an entry made while dragging
        // with any mouse button held is ignored.
        canlayout = true;
        enterTime = System.currentTimeMillis();
        if ((e.getModifiersEx() & 0x1c00) != 0) {
            return;
        }

        JComponent component = (JComponent) e.getSource();
        // The source is the tooltip itself when the pointer moves from the button onto the
        // tooltip; this only cancels the pending close.
        if (component == this) {
            stopClosing = true;
            return;
        }

        inHelp = false;
        // Components the menu selection manager refuses are dropped, except menu items whose masks
        // lack bit 0x40.
        if (!EMenuSelectionManager.manager.canEnter(component)) {
            if (!(component instanceof EMenuItem)) {
                return;
            }
            EMenuItem item = (EMenuItem) component;
            if ((item.masks & 0x40) != 0) {
                return;
            }
        }

        stopClosing = true;
        x = e.getX();
        y = e.getY();
        button = component;

        // Each qualifying entry restarts the 750 ms delay, so moving to another button starts the
        // count again.
        acTimer.setInitialDelay(750);
        acTimer.start();
    }

    //Timer AcTimer used to show the tooltip for the button.
    @Override
    public void actionPerformed(ActionEvent ex) {
        if (message == null) {
            return;
        }
        Container parent = button;

        // When these menu flags are set, the button must lie inside the last selected menu
        // element. If it does not, the item itself is used, but only when its masks contain
        // neither bit of 0x48. Otherwise no tooltip is shown.
        if ((EMenuItem.menuFlag & 0x180) != 0) {
            if ((EMenuItem.menuFlag & 0x100) != 0) {
                return;
            }

            MenuElement element = EMenuSelectionManager.manager.getLastElement();
            while (parent != element && parent != null) {
                parent = parent.getParent();
            }

            if (parent == null && button instanceof EMenuItem) {
                EMenuItem item = (EMenuItem) button;
                if ((item.masks & 0x48) == 0) {
                    parent = item;
                }
            }

            if (parent == null) {
                return;
            }
        }

        // Climbs to the top-level window. An active window is accepted; an inactive Frame is
        // accepted unless a dialog is open; any other window keeps the climb going until it
        // reaches null.
        while (parent != null) {
            if (parent instanceof Window) {
                if (((Window) parent).isActive()) {
                    break;
                } else if (parent instanceof Frame) {
                    if (EShortcut.isInDialog()) {
                        return;
                    }

                    final int systemConfig = UIConstants.systemConfig;
                    break;
                }
            }
            parent = parent.getParent();
        }
        if (parent == null) {
            return;
        }
        // A new JWindow is built whenever the owning window changes, identified by identity hash,
        // and this instance becomes its content pane.
        if (window == null || System.identityHashCode(parent) != frame) { // 每次切换窗口，都构建一个新的JWindow
            window = new JWindow();
            frame = System.identityHashCode(parent);
            window.setContentPane(this);
            try {
                // A fully transparent background makes the window non-opaque. Where translucent
                // windows are not supported this fails; the failure is ignored and the window
                // stays opaque.
                window.setBackground(new Color(0, 0, 0, 0));
            } catch (Throwable t) {
            }
        }
        try {
            // The host context comes from the item's ActionCommand, or, with no action, from a
            // MenuResource. It may stay null, and setPaintText then positions against the screen
            // alone.
            Action action = button instanceof EMenuItem ? ((EMenuItem) button).getAction() : null;
            AppContext2 control1 = null;//用于获取MenuResource的资源
            if (action != null && action instanceof ActionCommand) {
                control1 = ((ActionCommand) action).getControl();
            }
            if (action == null && button instanceof EMenuItem) {
                EMenuItem item = (EMenuItem) button;
                IResource resource = item.menuData.resource;
                if (resource instanceof MenuResource) {
                    control1 = ((MenuResource) resource).getHost();
                }
            }

            maincontrol = control1;
            Point point = button.getLocationOnScreen();

            setPaintText(point, ex, control1, isMenu);
            hasWindow = true;
            // On this platform the window is named as shown and clipped to a rounded rectangle
            // with Window.setShape. On the listed releases with a maximized owner, its position is
            // also converted from screen coordinates to coordinates relative to that frame.
            if (UIConstants.OS == 1) {

                window.setName("###overrideRedirect###");

                // 最大化时修正提示组件的位置
                if ((UIConstants.OS_RELEASE == 2 || UIConstants.OS_RELEASE == 3) && parent instanceof Frame && ((Frame) parent).getExtendedState() == Frame.MAXIMIZED_BOTH) {
                    Point location = new Point(window.getX(), window.getY());
                    SwingUtilities.convertPointFromScreen(location, parent);
                    window.setLocation(location);
                }
                // window绘制圆角效果
                int arc = UIConstants.DPIAdjust(2);
                RoundRectangle2D.Double rectangle2D = new RoundRectangle2D.Double(0, 0, window.getWidth(), window.getHeight(), arc, arc);
                window.setShape(rectangle2D);
            }
            // If the pointer has already left, the window is laid out but not shown.
            if (stopClosing) {
                window.setVisible(true);
                repaint();
            }
        } catch (Exception e) {
            close();
            ToolTip2022.message = null;
            title = null;
            contents = null;
            maincontrol = null;
            inHelp = false;
        }
    }

    //mouse exits
    @Override
    public void mouseExited(MouseEvent e) {
        // The exit is ignored while a mouse button is held, the same masks mouseEntered checks.
        int event = 0x1c00;
        if ((e.getModifiersEx() & event) == 0) {
            long curTime = System.currentTimeMillis();
            // Leaving within 750 ms of entering cancels the pending show. When the clock value is
            // not greater than enterTime, the timer is left running.
            if (curTime > enterTime && curTime - enterTime < 750)
                acTimer.stop();
            // Cleared before the 500 ms close task is queued; entering the tooltip in the meantime
            // sets it back to true.
            stopClosing = false;
            //delay the closing of the window
            ToolTipCloseTask task = new ToolTipCloseTask(this);
            closeTimer.schedule(task, 500);
            EBeanUtilities.setHelpObject(null);
        }
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // Closes at once. A press on the help row opens task panel 9 and searches for the title up
        // to the first full-width '('; for example, "Copy（Ctrl+C）" searches "Copy". Any other
        // press clears the message, so a pending timer shows nothing.
        close();
        if (inHelp) {
            inHelp = false;
            setCursor(cursor);
            maincontrol.navPanel.showLeft(9, true);
            ITaskPanel panel;
            if ((panel = maincontrol.navPanel.getTaskPanel(9)) != null && panel instanceof SearchPanel) {
                int len = title.indexOf("\uff08") == -1 ? title.length() : title.indexOf("\uff08");
                ((SearchPanel) panel).setKeywordAndSearch(title.substring(0, len));
            }
        } else {
            message = null;
        }
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        // The help row's hit box lies right of helpWidth and below helpHeight, inside the padding.
        // The cursor in use is saved on entry to the box and restored on exit.
        x = e.getX();
        y = e.getY();
        if (hasHelp) {
            if (x > helpWidth && x < width - LayoutMetrics.PADDING && y > helpHeight && y < height - LayoutMetrics.PADDING) {
                if (!inHelp) {
                    inHelp = true;
                    cursor = button.getCursor();
                    setCursor(SheetUtil.handCursor);
                }
            } else if (inHelp) {
                setCursor(cursor);
                inHelp = false;
            }
        }

    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // Outside menu mode a click is handled as a fresh entry, which restarts the show delay.
        if (!EMenuSelectionManager.manager.isMenu(null)) {
            mouseEntered(e);
        }
    }

    /**
     * Picks the screen from the button's x position, or from the existing window when point is
     * null, then runs initData and works out the window bounds. A null point re-lays out the
     * window already showing.
     */
    public void setPaintText(Point point, Object source, AppContext2 control, boolean isMenu) {

        int index = 0;
        if (point != null) {
            index = ScreenUtil.getScreen(point.x, 0);
        } else if (window != null) {
            index = ScreenUtil.getScreen(window.getX(), 0);
        }

        Rectangle r = ScreenUtil.getBounds(index);
        Insets insets = ScreenUtil.getScreenInsets(index, window);

        initData();

        int bound = insets.right;

        int x, y;

        Container list;
        // Toolbar-style placement, used outside menus and for items inside MenuEntryPanel. The
        // usable area starts as the screen minus insets and is replaced by the main frame's bounds
        // when a frame is known.
        if (!isMenu || button.getParent() instanceof MenuEntryPanel) {
            int screenX = r.x - insets.left, screenY = r.y - insets.top;
            int screenWidth = r.width - insets.left - insets.right;
            int screenHeight = r.height - insets.top - insets.bottom;
            Frame frame = null;
            PopupMenuPanel popup = null; // 获得定位的可用区域
            if (control != null) {
                JComponent jc = control.menuHolder.getComponent();
                if (control.popupMode && jc instanceof PopupMenuPanel) {
                    popup = (PopupMenuPanel) jc;
                }
                frame = control.mainFrame;
            }
            if (point == null) {
                int winWidth = getWidth();
                // When re-laying out, a new width less than 2 px wider than the current one only
                // repaints, keeping the old bounds.
                if (this.width - winWidth < 2) {
                    repaint();
                    return;
                }
                x = window.getX();
                y = window.getY();
                this.height = getHeight();
            } else {
                boolean state = false;
                if (frame != null && frame instanceof DocumentFrame) {
                    screenX = ((DocumentFrame) frame).getX();
                    screenY = ((DocumentFrame) frame).getY();
                    screenWidth = ((DocumentFrame) frame).getWidth();
                    screenHeight = ((DocumentFrame) frame).getHeight();
                    state = ((DocumentFrame) frame).normalState;
                } else if (frame != null && frame instanceof Frame) {
                    Point frameLoc = frame.getLocationOnScreen();
                    screenX = (int) frameLoc.getX();
                    screenY = (int) frameLoc.getY() - UIConstants.DPIAdjust(2);//解决标题栏与菜单栏之间的坐标差
                    screenWidth = frame.getWidth();
                    screenHeight = frame.getHeight();
                    state = (frame.getExtendedState() == Frame.NORMAL); // 是否正常状态
                }
                x = point.x;
                list = button.getParent().getParent();
                // Vertical offset below the frame's top: the popup's height, plus the heights of
                // the button's parent and grandparent depending on whether the popup is expanded
                // and whether the list is an EPopupMenu. With no popup it is 0.
                int heightScreen = popup == null ? 0 : popup.expanded ? list instanceof EPopupMenu ? (popup.getHeight() + button.getParent().getHeight() + button.getParent().getParent().getHeight()) : (popup.getHeight() + button.getParent().getParent().getHeight()) : list instanceof EPopupMenu ? popup.getHeight() + button.getParent().getHeight() : popup.getHeight(); //获得绘图区域Y相对于Frame的坐标

                int renderOffset =0;//解决绘图区域与Frame上边界的像素间隔

                // A frame that is not in normal state gets 7 scaled pixels, or 0 on OS 1; a normal
                // frame gets 3.
                if (!state){
                    renderOffset = UIConstants.OS ==1 ?0:UIConstants.DPIAdjust(7);
                } else {
                    renderOffset = UIConstants.DPIAdjust(3);
                }

                y = screenY + heightScreen+renderOffset; //工具栏按钮悬停按钮区域与主文档区域之间的间隔

                if (!canlayout) {
                    this.width = EBeanUtilities.getTextWidth(title, titleFont, 0, 768) + LayoutMetrics.PADDING * 2;
                    this.height = EBeanUtilities.getFontHeight(titleFont, 2048) + LayoutMetrics.PADDING * 2;
                }

                // If the tooltip would go past the screen or frame bottom, it flips above the
                // button. If it then rises above the screen top, it shrinks to its title and is
                // pinned 5 px below the top inset. If it is still above the frame top, it shrinks
                // and sits just above the point.
                if (source != null && (y > r.height + r.y - insets.top - insets.bottom - this.height || y > screenY + screenHeight - this.height)) {
                    y = point.y - this.height;

                    if (y < r.y) {
                        canlayout = false;
                        this.width = EBeanUtilities.getTextWidth(title, titleFont, 0, 768) + LayoutMetrics.PADDING * 2;
                        this.height = EBeanUtilities.getFontHeight(titleFont, 2048) + LayoutMetrics.PADDING * 2;
                        y = r.y + insets.top + UIConstants.DPIAdjust(5);
                    }
                    if (y < screenY) {
                        canlayout = false;
                        this.width = EBeanUtilities.getTextWidth(title, titleFont, 0, 768) + LayoutMetrics.PADDING * 2;
                        this.height = EBeanUtilities.getFontHeight(titleFont, 2048) + LayoutMetrics.PADDING * 2;
                        y = point.y - this.height;
                    }
                }
            }
            // The clamps run in order: screen right, screen left, frame left, frame right; later
            // ones win. Example: screen x 0, width 1920, right inset 0, tooltip 300 wide at x 1800
            // gives x = 1619.
            if (x > r.x + r.width - bound - this.width) {
                x = r.x + r.width - bound - this.width - 1;
            }
            if (x < r.x + insets.left) {
                x = r.x + insets.left + 1;
            }
            if (x < screenX) {
                x = screenX;
            }
            if (x > screenX + screenWidth - this.width) {
                x = screenX + screenWidth - this.width;
            }
        } else {// 级联菜单
            if (point == null) {
                list = this;
                {
                    // 防止出现内容很少却显示提示的情况.
                    {
                        int width = list.getWidth();
                        if (this.width - width < 2) {
                            repaint();
                            return;
                        }
                    }
                    x = window.getX();
                    y = window.getY();
                    this.height = list.getHeight();
                }
            } else {
                x = this.x + point.x;
                y = this.y + point.y;
                int width = r.x + r.width - bound - this.width;//工具提示可显示的最大横坐标
                if (x > width) {
                    x = width;
                }
                int bottom = insets.bottom;
                if (source != null && y > r.height + r.y - bottom - this.height) {
                    y = point.y - this.height;
                    if (y < r.y) {
                        y = r.y + insets.top + UIConstants.DPIAdjust(5);
                    }
                }
            }
        }

        // Only a re-layout of the existing window calls validate.
        window.setBounds(x, y, this.width, this.height);
        if (point == null) {
            window.validate();
        }
    }

    @Override
    public void paint(Graphics g) {
        // The original graphics color is saved and restored at each return.
        Color color = g.getColor();
        UI2019 effect = UI2019.get(g, true);
        int arc = UIConstants.DPIAdjust(2);
        //绘制主背景
        effect.rect(0, 0, width, height, arc, 0, UIConstants.C2022_TOOLTIP_BACKGROUND_COLOR, 0);
        //绘制主边框
        effect.rect(0, 0, width, getHeight(), arc, 0, UIConstants.C2019_TOOLTIP_BORDER, 1);
        //绘制标题
        g.setColor(UIConstants.C2022_TOOLTIP_TITLE_FONT);
        EBeanUtilities.paintText(g, title, LayoutMetrics.PADDING, LayoutMetrics.PADDING, titleFont, 768);
        //不显示内容
        if (!canlayout) {
            g.setColor(color);
            return;
        }

        // The body starts one line plus a gap below the top padding, below the title; text moves
        // right of the icon when there is one.
        int contentHeight = LayoutMetrics.PADDING + LayoutMetrics.GAP + HEIGHT;
        int contentWidth = LayoutMetrics.PADDING;
        int iconHeight = 0;
        if (hasIcon && icon != null) {

            if (icon != null) {
                icon.paintIcon(button, g, contentWidth, contentHeight);
            }
            //绘制图片边框
            effect.rect(contentWidth, contentHeight, LayoutMetrics.ICON_WIDTH, LayoutMetrics.ICON_HEIGHT, UIConstants.DPIAdjust(2), 0, UIConstants.C2019_TOOLTIP_BORDER, 1);
            iconHeight = contentHeight + LayoutMetrics.ICON_HEIGHT + LayoutMetrics.GAP;
            contentWidth += LayoutMetrics.ICON_WIDTH + LayoutMetrics.GAP;

        }
        for (int i = 0; i < contents.size(); i++) {//绘制文本内容
            g.setColor(UIConstants.C2019_TOOLTIP_FONT);
            //默认参数值指定特殊效果与数据
            contentHeight += EBeanUtilities.paintText(g, (String) contents.get(i), contentWidth, contentHeight, font, textWidth, 0, -10, 3, 256) * HEIGHT + LayoutMetrics.GAP;
        }
        // The help row starts below whichever is lower, the text or the icon.
        contentHeight = hasIcon ? Math.max(contentHeight, iconHeight) : contentHeight;
        //绘制帮助部分
        if (hasHelp) {
            //绘制分割线
            g.setColor(UIConstants.C2019_TOOLTIP_BORDER);
            g.drawLine(LayoutMetrics.PADDING, contentHeight, width - LayoutMetrics.PADDING, contentHeight);
            //绘制背景圆形
            g.setColor(ColorUtil.getColor(UIConstants.C2022_TOOLTIP_HYPER_COLOR));
            // Draws a circle of diameter HEIGHT with a "?" centered across it. Example: HEIGHT 20
            // and "?" 8 px wide gives a 6 px left offset.
            effect.circle(LayoutMetrics.PADDING, contentHeight + LayoutMetrics.GAP, HEIGHT, g.getColor());
            g.setColor(UIConstants.C2022_TOOLTIP_BACKGROUND_COLOR);
            // 绘制文本?
            EBeanUtilities.paintText(g, "?", LayoutMetrics.PADDING + (HEIGHT - EBeanUtilities.getTextWidth("?", font, 0, 768)) / 2, contentHeight + LayoutMetrics.GAP + 1, font, 768); //绘制图标

            g.setColor(ColorUtil.getColor(UIConstants.C2022_TOOLTIP_HYPER_COLOR));//设置详细信息的颜色
            //绘制帮助内容帮助！
            EBeanUtilities.paintText(g, "详细信息", LayoutMetrics.PADDING + HEIGHT + UIConstants.DPIAdjust(4), contentHeight + LayoutMetrics.GAP + 1, font, 768);
        }

        g.setColor(color);
    }
}
