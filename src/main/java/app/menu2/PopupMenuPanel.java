/*
 * Builds, lays out and paints an application header made of an optional title strip (icon,
 * document caption, label text, window buttons, login component), a tab row (title area, tab list,
 * small command buttons) and, while not expanded, a toolbar beneath it. Other code drives it
 * through handleRequest, which switches on the low byte of the request id. layoutChildren first
 * applies pendingFlags through refreshState, then places children from the right edge leftward; it
 * dereferences itemList, which getComponent creates. Key-tip mode starts with request 16, builds
 * labelled records through openMenu, collectItems and addItem, narrows them per key in selectByKey
 * as events reach addImpl, and ends in closeMenu.
 */
package app.menu2;

import app.codes.LayoutSizes;
import app.docprops.ExportHost;
import g.a9.view.DocumentPanel;
import app.search.result.SearchPanel;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButtonMenu;
import emo.ebeans.EComboItem;
import emo.ebeans.EMenu;
import emo.ebeans.EMenuItem;
import emo.ebeans.EMenuSelectionManager;
import emo.ebeans.EPanel;
import emo.ebeans.EPopupMenu;
import emo.ebeans.EShortcut;
import emo.ebeans.PaintGraphics;
import emo.ebeans.UI2019;
import emo.ebeans.UIConstants;
import emo.ebeans.data.MenuData;
import emo.ebeans.data.MenuItemData;
import emo.ebeans.data.MenuScroll;
import emo.ebeans.data.PluginInfo;
import emo.ebeans.mt.GestureEvent;
import emo.ebeans.mt.IProcessGesture;
import emo.net.StatisticsClient;
import emo.system.AppContext2;
import emo.system.CallbackHandler;
import emo.system.ComponentFactory;
import emo.system.DocumentFrame;
import emo.system.ExtensionManager;
import emo.system.ImageLoader;
import emo.system.MenuResource;
import emo.system.TabStrip;
import emo.system.ValueResolver;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

// 菜单面板
public class PopupMenuPanel extends EPanel implements ActionListener, ExtensionManager, IProcessGesture
{
    /**
     * Created in the constructor; item creation, menu objects per index, stored values and entry
     * clearing are all delegated to it.
     */
    public MenuProvider menuHandler;
    /**
     * Set by request 3 to the resolver's 4186 result when that is non-null, else to the resolver
     * itself; request 7 returns it, and request 15 only schedules a rebuild while it is set.
     */
    protected ValueResolver activeMenu;

    /**
     * When true the toolbar is removed and getPreferredSize stops after the tab row; setExpanded
     * stores it under option (0, 3, 20), which getComponent reads back at start-up.
     */
    public boolean expanded;
    /**
     * Non-null only while the panel is collapsed: setExpanded(false) creates and adds it, and
     * setExpanded(true) removes and clears it.
     */
    protected MenuPanel toolbar;
    /**
     * -1 until the first activation; resolveSelectedIndex then activates context.defaultMenuIndex
     * so requests 12 and 13 get an activated index.
     */
    protected int selectedIndex = -1;
    /**
     * Document mode at the last activation; request 3 re-activates when it differs, even if the
     * index is the same.
     */
    protected int layerIndex;
    /**
     * 0 for indexes below 3; otherwise 0x4000 combined with plugin property 3 of that index.
     */
    protected int styleFlags;
    /**
     * Holds a Frame, an ImageIcon or an Image; paintComponent turns the first two into an Image
     * once and stores it back here.
     */
    private Object icon;
    protected AppContext2 context;
    /**
     * Set only when the frame is a DocumentFrame; it enables the top-left corner hit area, frame
     * dragging and the corner popup, and moves the caption right by iconAreaSize.
     */
    private DocumentFrame menuFrame;
    /**
     * Laid out and repainted by refreshState after the overflow panel is rebuilt.
     */
    public TabStrip layoutComponent;
    public OverflowMenuPanel iconPanel;
    /**
     * Window buttons at the top right, created only for a DocumentFrame and placed only when
     * prevButton exists; a double click fires nextButton on blank header space and closeButton on
     * the top-left corner.
     */
    protected EMenuItem prevButton;
    protected EMenuItem nextButton;
    private EMenuItem closeButton;
    private MenuData menuData;
    /**
     * Caption of the title area left of the tabs; titleWidth is its measured width plus 32, and 0
     * removes the area from painting, hit testing and the tab row offset.
     */
    private String titleText;
    private int titleWidth;
    /**
     * Assigned only in getComponent; once set it makes getComponent return at once.
     */
    protected ButtonMenuPanel itemList;
    /**
     * Components from menu data 4444; only the EMenuItem entries are added and placed, right to
     * left in the tab row.
     */
    private Object[] menuComponents;
    /**
     * Created together by request 2 with a non-zero param and removed together with param 0, so
     * layoutChildren tests only the first.
     */
    private EMenuItem firstActionButton;
    private EMenuItem secondActionButton;
    private EMenuItem thirdActionButton;
    /**
     * Set by actionPerformed when the mouse-up that a drop-down reports lies on the hit area whose
     * index equals the menu's order; the next left press on a hit area then skips opening a menu
     * and clears it.
     */
    private boolean armed;
    /**
     * 1 while the pointer is over the title area, else 0; updateHover repaints only when it
     * changes.
     */
    private byte hoverState;
    /**
     * Turned on by getComponent for a DocumentFrame and updated by request 1; while true the icon,
     * caption and window buttons shift down by buttonTopOffset, and popup items 4098 and 4099 swap
     * their enabled states.
     */
    private boolean enabled;
    /**
     * Extra label shown in the title strip; labelWidth is its measured width, -1 meaning
     * layoutChildren must measure it again.
     */
    protected String text;
    protected int labelWidth;
    /**
     * What paintComponent actually draws for the label: the text itself, a truncated copy, or null
     * when under 24 pixels of room are left.
     */
    private Object displayLabel;
    /**
     * x of displayLabel, worked out at the end of layoutChildren.
     */
    private int labelX;
    /**
     * Hit-test result of the last press; a release selects a tab only if it lands on the same
     * chip, whose results start at 4096.
     */
    private int pressedIndex;
    /**
     * Command actions for ids 4096, 4097 and 4098, handed out by request 8; expandIcon's state
     * index follows expanded and enabledIcon's follows enabled.
     */
    private MenuCommandAction expandIcon;
    private MenuCommandAction enabledIcon;
    private MenuCommandAction overflowIcon;
    private static Color defaultColor;
    /**
     * Created lazily on the first bordered paint in request 10; separatorColor draws the inner
     * lines of the side and bottom frame strips.
     */
    private static Color borderColor;
    private static Color separatorColor;
    /**
     * Bits for refreshState: 1 reloads the title, 4 rebuilds the tab list, 2 rebuilds the overflow
     * panel; layoutChildren applies and clears them.
     */
    protected int pendingFlags;
    /**
     * Created in the constructor only for a title strip whose install property allows it; layout
     * narrows it so it does not cover the caption.
     */
    protected JComponent loginComponent;
    /**
     * Holds an x position: the right edge left over after the window buttons and login component,
     * passed along when chips are drawn.
     */
    private int itemBaseY;
    /**
     * Document title read once by layoutChildren when a title strip exists; captionWidth is its
     * width in the 9-point font.
     */
    private String caption;
    private int captionWidth;
    /**
     * Non-null only in key-tip mode; each entry is a component whose tips were shown, the last one
     * being the current level, and Escape pops one level.
     */
    private ArrayList menuStack;
    // key tip records: [x, y, width, height, char[] label, target, label width, disabled item, popup, owner]
    private ArrayList itemRecords;
    /**
     * Number of label characters already matched; selectByKey compares the next key with the label
     * character at this index.
     */
    private int keyDepth;
    private int popupDepth;   // 0x1000 | depth of the selected popup path while a key tip waits for it
    /**
     * Key pressed while a popup opened from a tip is showing; if it is Escape, the popup's closing
     * reopens the tips instead of ending the mode.
     */
    private int lastKeyCode;
    /**
     * One-slot output array that MenuScroll and MenuEntryPanel fill with their item data; it
     * exists only in key-tip mode.
     */
    private Object[] probeArray;
    /**
     * Focus owner when key-tip mode began; the panel takes focus only if this is still the owner,
     * and restoreFocus gives focus back to it.
     */
    private Component previousFocus;
    /**
     * Number of first-level tips; deeper levels start numbering at least this high.
     */
    private int minSlotCount;
    /**
     * Copy of context.isExtendedToolbar(); it selects the taller toolbar height, and request 19
     * resyncs it.
     */
    protected boolean extended;
    /**
     * 0 when there is no title strip (embedded, hosted, or title bar hidden); updateHeaderHeight
     * recalculates only a non-zero value, so a 0 stays 0.
     */
    protected int headerHeight;
    /**
     * FONT_9_PTS one point larger, used to draw and measure titleText.
     */
    private Font titleFont;
    /**
     * Set last in the constructor; request 11 ignores flags until then.
     */
    public boolean initialized;

    /**
     * Only this constructor decides whether a title strip exists: with it, headerHeight is set and
     * a login component may be added; without it, headerHeight stays 0 for good.
     */
    public PopupMenuPanel(AppContext2 context)
    {
        this.context = context;
        // Paired with request 5, which sets PaintGraphics back to null.
        PaintGraphics.set(PaintGraphics.get(0, 0));
        MenuResource resource = context.menuResource;
        this.menuHandler = new MenuProvider(context, this, resource);
        // Embedded, hosted or title-bar-less contexts get no title strip, and the overflow panel
        // is made only for a context without a parent; otherwise the overflow panel is made only
        // when key tips are enabled.
        if (context.embedded || context.hostType > 0 || !context.getOptions().isShowTitleBar())
        {
            if (context.parentContext == null)
                this.iconPanel = new OverflowMenuPanel(context, this, 0);
        } else
        {
            if (context.keyTipsEnabled)
                this.iconPanel = new OverflowMenuPanel(context, this, 0);
            boolean useMaximizedHeight = false;
            Frame frame = context.getFrame();
            if (frame instanceof DocumentFrame)
                useMaximizedHeight = ((DocumentFrame) frame).getNormalizedState() != 0;
            // A non-zero normalized frame state adds DPIAdjust(5); updateHeaderHeight applies the
            // same rule later.
            this.headerHeight = useMaximizedHeight ? LayoutSizes.titleBarHeight + UIConstants.DPIAdjust(5) : LayoutSizes.titleBarHeight;
            // The login component is created when the install property is absent or equals "0".
            if (StatisticsClient.readInstallProperty("showhidelogin") == null || StatisticsClient.readInstallProperty("showhidelogin").equals("0"))
            {
                loginComponent = context.mainPanel.createLoginComponent(false);
            }
        }
        // 48 is MOUSE_EVENT_MASK | MOUSE_MOTION_EVENT_MASK, so processMouseEvent and
        // processMouseMotionEvent receive events without any listener.
        enableEvents(48L);
        putClientProperty(".", this);
        // Ids 4096 to 4098 are the ids under which request 8 hands these objects out.
        this.expandIcon = new MenuCommandAction(context, this, 4096);
        this.enabledIcon = new MenuCommandAction(context, this, 4097);
        this.overflowIcon = new MenuCommandAction(context, this, 4098);
        // Action state 800 is 1 while this panel is in use; request 5 resets it to 0.
        context.getActionManager().setState(800, 1);
        this.titleFont = UIConstants.FONT_9_PTS.deriveFont(UIConstants.FONT_9_PTS.getSize2D() + 1);

        // Added as a child so layoutChildren can size it into the top strip.
        if (this.loginComponent != null)
            this.add(this.loginComponent);

        this.initialized = true;
    }

    /**
     * Builds the children on the first call and returns this; later calls return at once because
     * itemList is set last. expanded starts from option (0, 3, 20) or context flag 0x100000, and
     * extended from option (0, 3, 22).
     */
    @Override
    public JComponent getComponent()
    {
        if (this.itemList != null)
            return this;
        AppContext2 context = this.context;
        boolean bloadexpand = (context.flags & 0x100000) != 0;
        if (bloadexpand || context.getOptions().getValue(0, 3, 20) != null)
        {
            this.expanded = true;
            this.expandIcon.setStateIndex(1, -1);
        }
        if (context.getOptions().getValue(0, 3, 22) != null)
        {
            extended = true;
            context.setExtendedToolbar(true);
        }
        context.getActionManager().setState(849, extended ? 1 : 0);
        context.getActionManager().setSelectedFlag(849, extended);
        Frame frame = context.getFrame();
        if (frame instanceof DocumentFrame)
        {
            menuFrame = (DocumentFrame)frame;
            // In an embedded context parameter is null: prevButton is not made, next and close are
            // made but not added, and the icon stays unset.
            Object parameter = context.embedded ? null : this;
            if (parameter != null)
            {
                prevButton = createItem(4101, 1, this);
                prevButton.setUI(new MenuItemPainter());
            }
            enabled = true;
            nextButton = createItem(4102, 1, (Container)parameter);
            nextButton.setUI(new MenuItemPainter());
            closeButton = createItem(4103, 1, (Container)parameter);
            closeButton.setUI(new MenuItemPainter());
            // Icon choice: app types 0 to 2 use 6417 + type (type 1 gives 6418), negative types
            // use 6416, and higher types keep the frame so paintComponent reads its icon image.
            int value = -1;
            if (parameter != null)
            {
                int type = context.getAppType();
                if (type >= 0)
                {
                    if (type < 3)
                    {
                        value = 6417 + type;
                    }
                    else
                    {
                        this.icon = frame;
                    }
                }
                else
                {
                    value = 6416;
                }
            }
            if (value != -1)
            {
                this.icon = ImageLoader.getIcon(value);
            }
        }
        // Only EMenuItem entries are added here; layoutChildren places the same entries.
        menuComponents = MenuItemData.getComponents(context.menuResource.getMenuData(4444, 0), context.menuResource, -1, 16897);
        int i = menuComponents != null ? menuComponents.length : 0;
        for (int j = 0; j < i; j++)
        {
            if (menuComponents[j] instanceof EMenuItem)
                this.add((EMenuItem) menuComponents[j]);
        }
        // setExpanded with the unchanged value writes no option but, when collapsed, adds a
        // toolbar built over this item list.
        this.itemList = new ButtonMenuPanel(context, this);
        this.add(itemList);
        this.setExpanded(this.expanded, false);

        return this;
    }

    /**
     * Delegates to menuHandler.
     */
    @Override
    public Object createMenuItem(int id, int style, int reserved)
    {
        return this.menuHandler.createMenuItem(id, style, reserved); 
    }

    /**
     * Entry point for outside requests: the low byte of id picks the action, and for request 18
     * the bits above it carry a mode. Ids without a case return null.
     */
    @Override
    public Object handleRequest(int id, int param, Object value)
    {
        switch (id & 0xFF)
        {
            // Updates the title-strip label; the null-safe comparison skips relayout for an equal
            // text, and labelWidth -1 forces a new measurement.
            case 0:
                // 标题栏上显示的文字
                if (value == null ? this.text != null : !value.equals(this.text))
                {
                    this.text = (String)value;
                    this.labelWidth = -1;
                    this.revalidate();
                    this.repaint();
                }
                return null;

            case 1:
                // Acts only when bit 0 of param is clear; bits 1 or 2 make enabled true. Example:
                // param 4 gives true, param 0 gives false.
                if ((param & 1) == 0)
                {
                    boolean changed = (param & 6) != 0;
                    if (changed != this.enabled)
                    {
                        this.enabled = changed;
                        this.enabledIcon.setStateIndex(changed ? 0 : 1, -1);
                    }
                    // When enabled is false and the active document view has a search panel that
                    // the options allow, the panel is docked in the side panel and action 1136 is
                    // marked selected.
                    CallbackHandler c = this.context.getActiveView();
                    if (c instanceof DocumentPanel)
                    {
                        SearchPanel searchPanel = ((DocumentPanel)c).getSearchPanel();
                        boolean enable = this.context.getViewOptions().isSearchPanelEnabled();
                        if (searchPanel != null && enable && !this.enabled)
                        {
                            this.context.sidePanel.add(searchPanel, 17);
                            this.context.getActionManager().setSelectedFlag(1136, true);
                        }
                    }
                }
                return null;

            case 2:
                // Param 0 removes the three action buttons; any other value creates them only if
                // absent, so repeated calls add no duplicates.
                if (param == 0)
                {
                    if (this.firstActionButton != null)
                    {
                        this.remove(this.firstActionButton);
                        this.firstActionButton = null;
                        this.remove(this.secondActionButton);
                        this.secondActionButton = null;
                        this.remove(this.thirdActionButton);
                        this.thirdActionButton = null;
                        this.revalidate();
                    }
                }
                else if (this.firstActionButton == null)
                {
                    this.firstActionButton = this.createItem(4104, 1, this);
                    this.secondActionButton = this.createItem(4105, 1, this);
                    this.thirdActionButton = this.createItem(4106, 1, this);
                    this.revalidate();
                }
                return null;

            case 3:  // 激活菜单
                int layer = this.context.getDocumentInfo().mode;
                // Re-activates when the index or document mode changed, or when value is the
                // context itself as a forced refresh. refreshState with -1 has every bit set, so
                // title, tab list and overflow panel are rebuilt at once and pending flags are
                // dropped.
                if (this.selectedIndex != param || this.layerIndex != layer || value == this.context)
                {
                    this.pendingFlags = 0;
                    this.selectedIndex = param;
                    this.layerIndex = layer;
                    // For param 3 and above the plugin property must be an Integer, or the cast
                    // fails.
                    this.styleFlags = param < 3 ? 0 : 0x4000 | ((Integer)ComponentFactory.getPluginProperty(null, param, 3, null)).intValue();
                    ValueResolver resolver = this.context.getMenuManager().getResolver(null, param);
                    Object menuResolver = resolver.resolve(4186, null);
                    this.activeMenu = menuResolver != null ? (ValueResolver) menuResolver : resolver;
                    this.menuHandler.setValue(-1, -1, null);
                    this.refreshState(param, -1);
                }
                return null;

            case 4:
                this.itemList.refresh(param, null);
                return null;

            case 5:
                PaintGraphics.set(null);
                this.context.getActionManager().setState(800, 0);
                EBeanUtilities.clearComponent(this);
                return null;

            case 6:
                if (value instanceof MenuItemData)
                {
                    MenuItemData menuData = (MenuItemData)value;
                    // Only menu data whose low five flag bits equal 23 and whose value '\4' is 1
                    // yields a plugin instance; any throwable during creation results in null.
                    if ((menuData.flag & 0x1F) == 23)
                    {
                        String exCls = null;
                        switch (menuData.getValue('\4'))
                        {
                            case 1:
                                exCls = "g.a6.h.m"; break;
                        }
                        if (exCls != null)
                        {
                            try
                            {
                                return PluginInfo.create(exCls, MenuItemData.class, menuData, null, true);
                            }
                            catch (Throwable t) {}
                        }
                    }
                }
                return null;

            case 7:
                return this.activeMenu;

            case 8:
                // Returns the command action registered under param, or null for other ids.
                switch (param)
                {
                    case 4097:
                        return this.enabledIcon;
                    case 4098:
                        return this.overflowIcon;
                    case 4096:
                        return this.expandIcon;
                }
                return null;

            case 9:
                // Only param 4111 is answered, with menu data (-2, -1).
                if (param == 4111)
                {
                    return this.context.menuResource.getMenuData(-2, -1);
                }
                return null;

            case 10:
                {
                    // paints the frame border when the panel is hosted with an offset
                    Component parent = this.getParent();
                    int offsetX = parent != null ? parent.getX() : 0;
                    // With a null value nothing is painted here; a panel with an offset parent
                    // only asks the main panel to repaint rows 1 to 3.
                    if (value == null)
                    {
                        if (offsetX > 0)
                            this.context.mainPanel.repaint(0, 1, this.getWidth(), 3);
                        return null;
                    }

                    // param packs the width in its low 16 bits, read unsigned, and the height
                    // above them; (60 << 16) | 800 gives width 800, height 60.
                    int width = (char)param;
                    int height = param >> 16;
                    int start = 0;
                    Graphics g = (Graphics)value;
                    Rectangle clip = g.getClipBounds();
                    int x0 = clip.x;
                    int y0 = clip.y;
                    int right = x0 + clip.width;
                    int bottom = y0 + clip.height;
                    // With an offset parent the outline is drawn only if the clip touches an edge,
                    // and everything after it is drawn one pixel inside, with width and height
                    // reduced by 2.
                    if (offsetX > 0)
                    {
                        if (borderColor == null)
                        {
                            borderColor = new Color(-14407377);
                            separatorColor = new Color(-4801857);
                        }
                        if (x0 <= 0 || y0 <= 0 || right >= width || bottom >= height)
                        {
                            g.setColor(UIConstants.C2019_APPLICATION);
                            g.drawRect(0, 0, width - 1, height - 1);
                        }
                        start = 1;
                        width -= 2;
                        height -= 2;
                    }
                    // header background
                    this.updateHeaderHeight();
                    // hc keeps the plain header height for the strips below; with an offset parent
                    // the header fill grows by 4.
                    int height0 = this.headerHeight;
                    int hc = height0;
                    height0 += offsetX == 0 ? 0 : 4;
                    if (this.headerHeight > 0)
                    {
                        // Each fill runs only if the clip rectangle overlaps its area.
                        if (right >= start && start + width >= x0 && bottom >= start && start + height0 >= y0)
                        {
                            g.setColor(UIConstants.C2019_APPLICATION);
                            g.fillRect(start, start, width, height0);
                        }
                    }
                    // tab row background
                    if (right >= start && start + width >= x0 && bottom >= start + height0 && 
                        start + height0 + LayoutSizes.tabRowTop + LayoutSizes.tabRowHeight >= y0)
                    {
                        g.setColor(Color.white);
                        g.fillRect(start, start + height0, width, LayoutSizes.tabRowTop + LayoutSizes.tabRowHeight);
                    }
                    // Side and bottom strips start at d = hc + 4 and are d2 = height - (hc + 3)
                    // tall; with hc 30 and height 58 that is y 34 and 25 pixels. The chips are
                    // then drawn again, shifted by 6 pixels.
                    if (offsetX > 0 && (x0 <= 6 || y0 <= 4 || right >= width || bottom >= height))
                    {
                        g.setColor(UIConstants.C2019_PANEL);
                        int d = hc + 4;
                        int d2 = height - (hc + 3);
                        g.fillRect(1, d, 4, d2);  // left
                        g.fillRect(4, d + d2 - 4, width - 4, 4);  // bottom
                        g.fillRect(width - 3, d, 4, d2);  // right
                        g.setColor(separatorColor);
                        g.drawLine(5, d, 5, d + d2 - 5);
                        g.drawLine(width - 4, d, width - 4, d + d2 - 5);
                        g.drawLine(5, d + d2 - 5, width - 5, d + d2 - 5);
                        ColorChip[] colorChips = this.itemList.segments;
                        int left = this.itemBaseY + 6;
                        int length = colorChips != null ? colorChips.length : 0;
                        for (int i = 0; i < length; i++)
                        {
                            colorChips[i].drawLabel(g, this.titleWidth + 6, left, 3);
                        }
                    }
                    return null;
                }

            case 11:
                // Flags are ORed into pendingFlags and applied by the next layoutChildren; calls
                // made before the constructor finishes are dropped.
                if (this.initialized)
                {
                    this.pendingFlags |= param;
                    this.revalidate();
                }
                return null;

            case 12:
                // Requests 12 and 13 go through resolveSelectedIndex, so they activate the default
                // menu when none is selected yet.
                return this.menuHandler.getMenuObject(this.resolveSelectedIndex(), param);

            case 13:
                this.menuHandler.setValue(this.resolveSelectedIndex(), param, value);
                return null;

            case 14:
                if (value instanceof MenuData)
                {
                    // Holds the same monitor as the synchronized refreshState, so resolving does
                    // not run during a rebuild.
                    synchronized (this)
                    {
                        return this.itemList.resolveItem((MenuData)value);
                    }
                }
                return null;

            case 15:
                // A successful clear schedules an overflow-panel rebuild (bit 2) only while a menu
                // is active.
                if (this.menuHandler.clearEntry(value, param))
                {
                    if (this.activeMenu != null)
                    {
                        this.pendingFlags |= 2;
                        this.revalidate();
                    }
                }
                return null;

            case 16:
                // Param 5 starts key-tip mode, only when it is not already on, the layout is not
                // compact and the main panel is attached. The saved focus owner, the probe array
                // and the event registration, which delivers events to addImpl with a null
                // component, are set up before openMenu runs.
                if (param == 5)
                {
                    if (this.menuStack == null && !this.context.isCompactLayout() && this.context.mainPanel.getParent() != null)
                    {
                        EMenuItem.menuFlag &= ~0x400;
                        EShortcut.dialogState |= 0x10000;
                        this.menuStack = new ArrayList();
                        this.previousFocus = this.context.getFrame().getFocusOwner();
                        this.probeArray = new Object[1];
                        EShortcut.registerEvent(0, this);
                        return this.openMenu(value != null ? value : this);
                    }
                }
                return null;

            case 17:
                if (this.itemList != null)
                {
                    // Stores the pending tab selection, the value or else the boxed param, and
                    // asks the menu manager to refresh.
                    this.itemList.pendingSelection = value != null ? value : Integer.valueOf(param);
                    this.context.getMenuManager().refresh(0x1000000);
                }
                return null;

            case 18:
                // x is the signed low 16 bits, y the bits above, and the mode is id >> 8. Example:
                // id 0x112 and param (20 << 16) | 100 give mode 1 at (100, 20).
                int x = (short)param;
                int y = param >> 16;
                int height = id >> 8;
                // Mode above 2 opens the corner popup; modes 1 and 2 post state 0 and return null
                // when y is below the panel; mode 2 otherwise returns this; mode 1 returns null
                // when a child lies under the point. The other cases return the hitTest index, or
                // null for a miss.
                if (height > 0)
                {
                    if (height > 2)
                    {
                        this.showPopupMenu((Component)value, x, y, false);
                        return null;
                    }
                    if (y >= this.getHeight())
                    {
                        this.sendState(0);
                        return null;
                    }
                    else if (height > 1)
                    {
                        return this;
                    }
                    else if (SwingUtilities.getDeepestComponentAt(this, x, y) != this)
                    {
                        this.sendState(0);
                        return null;
                    }
                }
                height = this.hitTest((MouseEvent)value, x, y, height);
                return height < 0 ? null : Integer.valueOf(height);

            case 19:
                // Resyncs with the context's extended toolbar setting, rebuilding the toolbar and
                // overflow items only on a change.
                if (this.extended != this.context.isExtendedToolbar())
                {
                    this.extended = this.context.isExtendedToolbar();
                    if (this.toolbar != null)
                        this.toolbar.rebuild(true);
                    if (this.iconPanel != null)
                        this.iconPanel.rebuildItems(this.selectedIndex);
                    this.revalidate();
                    this.repaint();
                }
                return null;

            case 20:
                // value must be a MouseEvent; the corner popup opens at its position inside its
                // source component.
                MouseEvent event = (MouseEvent)value;
                this.showPopupMenu((Component)event.getSource(), event.getX(), event.getY(), false);
                return null;
        }

        return null;
    }

    /**
     * Returns the selected index, first activating context.defaultMenuIndex through request 3 when
     * none is selected yet.
     */
    private int resolveSelectedIndex()
    {
        int index = this.selectedIndex;
        if (index < 0)
        {
            index = this.context.defaultMenuIndex;
            this.handleRequest(3, index, null);
        }
        return index;
    }

    /**
     * Looks up menu data by id, builds its item with exclude plus 0x200, and adds it to parent
     * when one is given. Returns null when the data is not item data or the result is not an
     * EMenuItem.
     */
    protected EMenuItem createItem(int menuID, int exclude, Container parent)
    {
        MenuResource resource = this.context.menuResource;
        Object menuData = resource.getMenuData(menuID, 0);
        if (menuData instanceof MenuItemData)
        {
            Object component = ((MenuItemData)menuData).getItem(resource, null, exclude | 0x200, 0);
            if (component instanceof EMenuItem)
            {
                EMenuItem item = (EMenuItem)component;
                if (parent != null)
                    parent.add(item);
                return item;
            }
        }

        return null;
    }

    /**
     * Width 0 leaves the width to the parent. The height is the header alone in compact layout,
     * header plus tab row when expanded, and otherwise adds the toolbar height, the extended one
     * when extended is set.
     */
    @Override
    public Dimension getPreferredSize()
    {
        this.updateHeaderHeight();
        return new Dimension(0,
                this.context.isCompactLayout() ? this.headerHeight :
                        this.expanded ? this.headerHeight + LayoutSizes.tabRowTop + LayoutSizes.tabRowHeight :
                                this.headerHeight + LayoutSizes.tabRowTop + LayoutSizes.tabRowHeight + (this.extended ? LayoutSizes.extendedToolbarHeight : LayoutSizes.toolbarHeight));
    }

    /**
     * Paints the title strip (icon, label, caption), the title area with its hover pill, and the
     * tab list's chips; the children paint themselves.
     */
    @Override
    public void paintComponent(Graphics g)
    {
        boolean backward = this.context.isCompactLayout();
        int height = UIConstants.FONT_9_PTS.getSize();
        this.updateHeaderHeight();
        if (this.headerHeight > 0)
        {
            // Frame icons are scaled down to iconAreaSize - 2 when larger (hint 4 is
            // Image.SCALE_SMOOTH); the result, or null if the frame has none, replaces the field
            // so the lookup happens once. Any throwable keeps the unscaled image.
            Object icon = this.icon;
            if (icon instanceof Frame)
            {
                icon = ((Frame)icon).getIconImage();
                if (icon != null)
                {
                    try {
                        int size = LayoutSizes.iconAreaSize - 2;
                        if (((Image)icon).getWidth(this) > size || ((Image)icon).getHeight(this) > size)
                            icon = ((Image)icon).getScaledInstance(size, size, 4);
                    } catch (Throwable t) {}
                }
                this.icon = icon;
            }
            else if (icon instanceof ImageIcon)
            {
                icon = ((ImageIcon)icon).getImage();
                this.icon = icon;
            }

            // The image is centred in the iconAreaSize square and shifted down by buttonTopOffset
            // while enabled.
            if (icon != null)
            {
                Image image = (Image)icon;
                g.drawImage(image,
                    (LayoutSizes.iconAreaSize - image.getWidth(this)) / 2,
                    (LayoutSizes.iconAreaSize - image.getHeight(this)) / 2 + (this.enabled ? LayoutSizes.buttonTopOffset : 0), this);
            }

            // Centres the 9-point text vertically in the title bar height.
            int positionY = (LayoutSizes.titleBarHeight - height) / 2 + (this.enabled ? LayoutSizes.buttonTopOffset : 0);
            if (this.displayLabel != null)
            {
                g.setColor(Color.white);
                EBeanUtilities.paintText(g, this.displayLabel, this.labelX, positionY, UIConstants.FONT_9_PTS, 0);
            }
            g.setColor(Color.white);
            // The caption starts after the icon square only when a DocumentFrame is present;
            // displayLabel was drawn at the labelX that layoutChildren worked out.
            int labelX = this.menuFrame != null ? LayoutSizes.iconAreaSize : 0;
            EBeanUtilities.paintText(g, this.caption, labelX, positionY, UIConstants.FONT_9_PTS, 0);
        }
        // The title area is painted only outside compact layout and when refreshState found
        // visible title text.
        if (!backward && this.titleWidth > 0)
        {
            UI2019 ui2019 = UI2019.get(g, true);
            if (this.hoverState > 0)
            {
                // The hover pill is inset 6 pixels from the left and 3 from the tab row top, its
                // corner radius equals its height, and hover state 1 adds a one-pixel outline.
                float x = UIConstants.DPIAdjust(6.0f);
                float y = this.headerHeight + LayoutSizes.tabRowTop + UIConstants.DPIAdjust(3.0f);
                float width = this.titleWidth - UIConstants.DPIAdjust(8.0f);
                float height0 = LayoutSizes.tabRowHeight - UIConstants.DPIAdjust(4.0f);
                float radius = height0;
                int angle = 0x10;
                ui2019.rect(x, y, width, height0, radius, angle,
                        this.hoverState == 1 ? UIConstants.C2019_CHECK_SELECTED : UIConstants.C2019_SELECTED, 0.0f);
                if (this.hoverState == 1)
                    ui2019.rect(x, y, width, height0, radius, angle, UIConstants.C2019_CHECK_SELECTED, UIConstants.DPIAdjust(1.0f));
            }
            g.setColor(UIConstants.C2019_FONT);
            // On OS 1 the text is moved down one pixel.
            int positionY = this.headerHeight + LayoutSizes.tabRowTop + (LayoutSizes.tabRowHeight - height) / 2 + (UIConstants.OS == 1 ? 1 : 0);
            EBeanUtilities.paintText(g, this.titleText, 18, positionY, this.titleFont, 0);
        }

        // Chips are drawn with the title width as x offset and itemBaseY passed along, only while
        // a title strip exists and outside compact layout.
        if (this.headerHeight > 0)
        {
            ColorChip[] colorChips = backward ? null : this.itemList.segments;
            int i = colorChips != null ? colorChips.length : 0;
            for (int j = 0; j < i; j++)
            {
                colorChips[j].drawLabel(g, this.titleWidth, this.itemBaseY, this.headerHeight);
            }
            return;
        }
    }

    /**
     * Applies the flag bits: 1 reloads the title, 4 rebuilds the tab list for id, 2 rebuilds the
     * overflow panel and relays out its layout component. Synchronized together with request 14.
     */
    private synchronized void refreshState(int id, int flag)
    {
        if ((flag & 1) != 0)
        {
            Object resolved = this.menuHandler.getMenuObject(id, 0);
            this.titleWidth = 0;
            this.menuData = null;
            // titleWidth stays 0 unless the menu data comes back from checkHidden(..., 16) as the
            // same object; a title 60 pixels wide then gives 92.
            if (resolved instanceof MenuData)
            {
                this.menuData = (MenuData)resolved;
                if (this.menuData.checkHidden(this.context.menuResource, 16) == resolved)
                {
                    this.titleText = EBeanUtilities.processText(this.menuData.getText(0), 7);
                    this.titleWidth = EBeanUtilities.getTextWidth(this.titleText, this.titleFont, -1, 0) + 32;
                }
            }
        }
        if ((flag & 4) != 0)
        {
            this.itemList.rebuild(id);
        }
        if ((flag & 2) != 0 && this.iconPanel != null)
        {
            this.iconPanel.rebuildItems(id);
            if (this.layoutComponent != null)
            {
                this.layoutComponent.doLayout();
                this.layoutComponent.repaint();
            }
        }
    }

    @Override
    public void doLayout()
    {
        // Layout runs only on the event dispatch thread; from any other thread a DeferredRefresh
        // is queued with invokeLater.
        if (SwingUtilities.isEventDispatchThread())
            this.layoutChildren();
        else
            SwingUtilities.invokeLater(new DeferredRefresh(this));
    }

    /**
     * Places every child from the right edge leftward, then decides where caption and label go in
     * the title strip. pendingFlags is cleared before refreshState, so flags added during the
     * refresh wait for the next pass.
     */
    final void layoutChildren()
    {
        int flag = this.pendingFlags;
        if (flag != 0)
        {
            this.pendingFlags = 0;
            this.refreshState(this.resolveSelectedIndex(), flag);
        }
        this.updateHeaderHeight();

        boolean backward = this.context.isCompactLayout();
        int width = this.getWidth();
        int rightX = width;
        // y that centres smallButtonSize buttons vertically in the tab row.
        int distance = this.headerHeight + LayoutSizes.tabRowTop + (LayoutSizes.tabRowHeight - LayoutSizes.smallButtonSize) / 2;
        EMenuItem item;
        if (this.firstActionButton != null)
        {
            // The action buttons leave one empty slot between third and second: with width 1000
            // and size 24, third sits at 976, second at 928, first at 904, and rightX ends at 904.
            this.thirdActionButton.setBounds(rightX - LayoutSizes.smallButtonSize, distance, LayoutSizes.smallButtonSize, LayoutSizes.smallButtonSize);
            this.secondActionButton.setBounds(rightX = rightX - LayoutSizes.smallButtonSize - LayoutSizes.smallButtonSize, distance, LayoutSizes.smallButtonSize, LayoutSizes.smallButtonSize);
            this.firstActionButton.setBounds(rightX = rightX - LayoutSizes.smallButtonSize, distance, LayoutSizes.smallButtonSize, LayoutSizes.smallButtonSize);
        }
        // Menu components are taken from the end so the array order reads left to right; the final
        // rightX limits the width itemList.layoutItems may use for the tab row, which starts at
        // titleWidth.
        Object[] array = this.menuComponents;
        int length = array != null ? array.length : 0;
        while (length-- > 0)
        {
            item = array[length] instanceof EMenuItem ? (EMenuItem)array[length] : null;
            if (item != null)
                item.setBounds(rightX -= LayoutSizes.smallButtonSize, distance, LayoutSizes.smallButtonSize, LayoutSizes.smallButtonSize);
        }

        // Tab row.
        this.itemList.setBounds(this.titleWidth, this.headerHeight + LayoutSizes.tabRowTop, this.itemList.layoutItems(rightX - this.titleWidth), LayoutSizes.tabRowHeight);
        // The toolbar spans the full width directly below the tab row.
        if (this.toolbar != null)
        {
            // Middle Bar.
            this.toolbar.setBounds(0, this.headerHeight + LayoutSizes.tabRowTop + LayoutSizes.tabRowHeight, width, this.extended ? LayoutSizes.extendedToolbarHeight : LayoutSizes.toolbarHeight);
        }

        // Top Bar
        int availYell = width;
        // limitRed reserves the icon square when a DocumentFrame exists; the window buttons are
        // placed right to left as close, next, prev.
        int limitRed = this.menuFrame != null ? LayoutSizes.iconAreaSize : 0;
        if (this.prevButton != null)
        {
            this.closeButton.setBounds(availYell -= LayoutSizes.windowButtonSize, this.enabled ? LayoutSizes.buttonTopOffset : 0, LayoutSizes.windowButtonSize, LayoutSizes.windowButtonSize);
            this.nextButton.setBounds(availYell -= LayoutSizes.windowButtonSize, this.enabled ? LayoutSizes.buttonTopOffset : 0, LayoutSizes.windowButtonSize, LayoutSizes.windowButtonSize);
            this.prevButton.setBounds(availYell -= LayoutSizes.windowButtonSize, this.enabled ? LayoutSizes.buttonTopOffset : 0, LayoutSizes.windowButtonSize, LayoutSizes.windowButtonSize);
        }
        if (this.caption == null && this.headerHeight > 0)  // 档名显示
        {
            this.caption = this.context.getDocumentInfo().title;
            this.captionWidth = EBeanUtilities.getTextWidth(this.caption, UIConstants.FONT_9_PTS, 0, 0);
        }
        if (this.loginComponent != null)
        {
            // The login width is capped at the space left after the icon square and caption, and
            // never below 0: with availYell 900, limitRed 30 and caption 200 it can be at most
            // 670.
            int w = this.loginComponent.getPreferredSize().width;
            int x = availYell - limitRed - this.captionWidth;
            if (w > x)
                w = x < 0 ? 0 : x;
            this.loginComponent.setBounds(availYell -= w, LayoutSizes.buttonTopOffset, w, LayoutSizes.windowButtonSize);
        }
        // Stores the remaining right edge for chip painting.
        this.itemBaseY = availYell;

        ColorChip[] colorChips = backward ? null : this.itemList.segments;
        int itemX = 0;
        int itemWidth = 0;
        // itemX and itemWidth cover the chips from the first indent to the end of the last,
        // shifted right by titleWidth.
        if (colorChips != null)  // Commands area
        {
            itemX = colorChips[0].indent;
            ColorChip last = colorChips[colorChips.length - 1];
            itemWidth = last.indent + last.width - itemX;
            itemX += this.titleWidth;
        }
        // availPink is the room for caption and label: up to the chips or the buttons, whichever
        // lies further left, minus the icon square and 2.
        if (this.headerHeight > 0)
        {
            // Label boundary
            int availPink = (itemX == 0 ? availYell : availYell < itemX ? availYell : itemX) - (limitRed + 2);
            int width2 = this.captionWidth;
            int labelWidth = this.labelWidth;
            if (labelWidth < 0 && this.text != null)
            {
                labelWidth = this.labelWidth = EBeanUtilities.getTextWidth(this.text, UIConstants.FONT_9_PTS, 0, 0);
            }
            this.displayLabel = this.text;
            int labelX = 0;
            // When caption and label do not fit side by side, the space right of the chips is used
            // if it beats minLabelWidth and the space left of them; otherwise the left space.
            // Under 24 pixels hides the label; otherwise a narrower space truncates it through
            // getTextWidth with flag 0x400, which returns the shortened text in outResult[0].
            if (labelWidth > 0 && labelWidth + width2 > availPink)
            {
                int available2 = availPink - width2;
                int availGrey = itemX > 0 ? availYell - (itemX + itemWidth) : 0;  // space right of the commands area
                int fitWidth;
                if (availGrey > LayoutSizes.minLabelWidth && availGrey > available2)
                {
                    fitWidth = availGrey;
                }
                else
                {
                    availGrey = 0;
                    fitWidth = availPink - width2;
                }
                if (fitWidth < 24)
                {  // 已隐藏
                    this.displayLabel = null;
                }
                else if (fitWidth < labelWidth && this.text != null)
                {
                    Object[] outResult = new Object[] {this.text};
                    labelWidth = (short) EBeanUtilities.getTextWidth(outResult, UIConstants.FONT_9_PTS, fitWidth, 0x400);
                    this.displayLabel = outResult[0];
                }
                // On the right side the label is centred in that gap.
                if (availGrey > 0)
                    labelX = itemX + itemWidth + (availGrey - labelWidth) / 2;
            }
            else if (itemX == 0)
            {
                int centerX = (width - labelWidth) / 2;
                if (limitRed + width2 + 2 <= centerX && centerX + labelWidth + 2 <= availPink)
                    labelX = centerX;
            }
            // A labelX of 0 means no position was picked, so the fallback applies: with limitRed
            // 30, availPink 500, caption 100 and label 200 it gives 30 + 200 + 2 = 232.
            this.labelX = labelX != 0 ? labelX : limitRed + (availPink + width2 - labelWidth) / 2 + 2;
        }
    }

    /**
     * Opens the title-area menu: a drop-down under the title area when there is no title strip,
     * the app type is above 2 or properties can't be shown; otherwise, if component state 15 is 0
     * and the document grants access 1, the ExportHost dialog.
     */
    protected void showMenu()
    {
        AppContext2 context = this.context;
        this.updateHeaderHeight();
        if (this.headerHeight == 0 || context.getAppType() > 2 || !context.getOptions().canShowProperties())
        {
            // The size argument packs titleWidth in the high 16 bits and the row height in the low
            // ones; order 1 matches hit index 1 in actionPerformed.
            EButtonMenu btnMenu = new EButtonMenu(this,
                    0, this.headerHeight + LayoutSizes.tabRowTop, this.titleWidth << 16 | LayoutSizes.tabRowHeight, 0xc0d);
            btnMenu.order = 1;
            btnMenu.setActionListener(this);
            btnMenu.exFlag |= 0x1800;
            btnMenu.flag |= 0x40000000;
            btnMenu.add(MenuItemData.getComponents(this.menuData, context.menuResource, -1, 16898));
            btnMenu.show(null, 0, 0);
        }
        else if (context.componentHelper.checkState(15) == 0 && context.getDocumentInfo().checkAccess(1))
        {
            this.hoverState = 0;
            context.openDialog(new ExportHost(context), false);
        }
    }

    /**
     * Maps presses and releases to hit areas: blank space drags the frame, the corner opens the
     * corner popup, the title area runs showMenu, and a chip pressed and released in place is
     * selected.
     */
    @Override
    protected void processMouseEvent(MouseEvent event)
    {
        switch (event.getID())
        {
            case MouseEvent.MOUSE_PRESSED:
                {
                int index = this.pressedIndex = this.hitTest(event, 0, 0, 0);
                if (EBeanUtilities.isLeftButton(event))  // 监听按到档名区域、命令区域、标题栏
                {
                    // Left press on blank space: a double click with a DocumentFrame fires
                    // nextButton, otherwise a frame drag starts.
                    if (index < 0)  // 视区空白处开始拖动
                    {
                        if (event.getClickCount() == 2 && this.menuFrame != null)
                        {
                            this.dispatchMouse(-1, null);
                            this.nextButton.fire(null, 0, -1);
                        }
                        else
                            this.dispatchMouse(-2, event);
                    }
                    else
                    {
                        // Any drag is stopped before acting on a hit area; on the corner a double
                        // click fires closeButton.
                        this.dispatchMouse(-1, null);
                        if (index == 0)  // * 左上角 *
                        {
                            if (event.getClickCount() == 2)
                                this.closeButton.fire(null, 0, -1);
                            else if (!this.armed)
                                this.showPopupMenu(this, 0, 0, true);
                        }
                        else if (index == 1)  // * 标题区域 *
                        {
                            if (!this.armed)
                                this.showMenu();
                        }
                        // armed suppresses only a single press.
                        this.armed = false;
                    }
                }
                break;
                }
            case MouseEvent.MOUSE_RELEASED:
                this.dispatchMouse(-1, null);  // 停止拖动
                // A popup trigger released on the corner or blank space (hit index 0 or below)
                // opens the corner popup at the pointer.
                if (this.pressedIndex >= 4096 && this.hitTest(event, 0, 0, 0) == this.pressedIndex)
                    this.itemList.setSelected(this.pressedIndex, null);
                else if (this.menuFrame != null && EBeanUtilities.isPopupTrigger(event) && this.hitTest(event, 0, 0, 0) <= 0)
                    this.showPopupMenu(this, event.getX(), event.getY(), false);
                break;
            case MouseEvent.MOUSE_ENTERED:
                // Hover is not updated while EShortcut.dialogState bit 0x20 is set.
                if ((EShortcut.dialogState & 0x20) == 0)
                    this.updateHover(event);
                break;
            case MouseEvent.MOUSE_EXITED:
                this.updateHover(null);
                break;
        }
        super.processMouseEvent(event);
    }

    private void updateHover(MouseEvent event)
    {
        // Only the title area (hit index 1) counts as hover.
        int index = event != null && this.hitTest(event, 0, 0, 0) == 1 ? 1 : 0;
        if (index != this.hoverState)
        {
            this.hoverState = (byte)index;
            this.repaint();
        }
    }

    @Override
    protected void processMouseMotionEvent(MouseEvent event)
    {
        // Drags continue the frame drag; other motion updates hover.
        if (event.getID() == MouseEvent.MOUSE_DRAGGED)
            this.dispatchMouse(-1, event);
        else
            this.updateHover(event);
        super.processMouseMotionEvent(event);
    }
    // 拖动底板
    private void dispatchMouse(int id, MouseEvent event)
    {
        // Forwards to the frame's drag handling: -2 with an event starts, -1 with an event
        // continues, -1 with null stops; without a DocumentFrame nothing happens.
        if (this.menuFrame != null)
            this.menuFrame.handleDrag(id, event);
    }

    // 此处为EButtonMenu传回的消息
    @Override
    public void actionPerformed(ActionEvent event)
    {
        // source is an array of drop-down, mouse event and owner; only a left-button event for
        // this owner updates armed.
        Object source = event.getSource();
        if (!(source instanceof MouseEvent) && source instanceof Object[])
        {
            Object[] parameters = (Object[])source;
            if (parameters[2] == this && EBeanUtilities.isLeftButton((MouseEvent)parameters[1]))  // MouseUp
            {
                this.armed = this.hitTest((MouseEvent)parameters[1], 0, 0, 0) == ((EButtonMenu)parameters[0]).order;
            }
        }
    }

    private void sendState(int state)
    {
        // Posts command 0x16 with the state in bits 8 and up, so state 1 gives 0x116; hitTest
        // posts 0 on a hit and 1 on a miss.
        this.context.postCommand(state << 8 | 0x16);
    }

    /**
     * Returns 0 for the top-left corner, 1 for the title area, 0x1000 plus the chip index above
     * the tab row, or -1 for a miss, posting a state through sendState each time. x and y are
     * replaced by the event's when an event is given.
     */
    private int hitTest(MouseEvent event, int x, int y, int state)
    {
        if (event != null)
        {
            x = event.getX();
            y = event.getY();
        }

        // The corner test uses the header height as it stands, before updateHeaderHeight refreshes
        // it.
        if (this.headerHeight > 0 && x < LayoutSizes.iconAreaSize && y < LayoutSizes.iconAreaSize && this.menuFrame != null)  // * 左上角区域 *
        {
            this.sendState(0);
            return 0;
        }

        this.updateHeaderHeight();
        if (!this.context.isCompactLayout())
        {
            // * 标题区域 *
            if (x >= 0 && x < this.titleWidth && y >= this.headerHeight + LayoutSizes.tabRowTop && y < this.headerHeight + LayoutSizes.tabRowTop + LayoutSizes.tabRowHeight)
            {
                this.sendState(0);
                return 1;
            }
            if (y < this.headerHeight + LayoutSizes.tabRowTop)
            {
                // Chip offsets are measured from titleWidth, and the scan stops at the first chip
                // starting right of x. Example: titleWidth 100, a chip at indent 40 and width 60,
                // x 170 gives offset 30, a hit.
                ColorChip[] colorChips = this.itemList.segments;
                int len = colorChips != null ? colorChips.length : 0;
                for (int i = 0; i < len; i++)
                {
                    ColorChip chip = colorChips[i];
                    int res = x - this.titleWidth - chip.indent;
                    if (res < 0)
                        break;
                    else if (res < chip.width)
                    {
                        this.sendState(0);
                        return 0x1000 | i;
                    }
                }
            }
        }

        this.sendState(1);
        return -1;
    }

    /**
     * toggle ignores value and flips the current state. The option is written only on a change,
     * but the toolbar is removed or created on every call according to value.
     */
    public void setExpanded(boolean value, boolean toggle)
    {
        if (toggle)
            value = !this.expanded;

        if (this.expanded != value)
        {
            this.expanded = value;
            this.expandIcon.setStateIndex(value ? 1 : 0, -1);
            this.context.getOptions().setValue(0, 3, 20, value ? Boolean.TRUE : null);
        }

        if (value)
        {  // Expand
            MenuPanel menuPanel = this.toolbar;
            if (menuPanel != null)
            {
                this.toolbar = null;
                this.remove(menuPanel);
                EBeanUtilities.clearComponent(menuPanel);
                this.revalidate();
            }
        }
        else
        {  // Shrink
            // Collapsing builds a toolbar over itemList and calls setSelected(-1, null) when a tab
            // is selected.
            this.toolbar = new MenuPanel(this.context, this, this.itemList);
            this.add(this.toolbar);
            if (this.selectedIndex >= 0)
            {
                this.itemList.setSelected(-1, null);
                this.revalidate();
            }
        }
    }

    /**
     * Builds the corner popup from items 4098, 4097, 4099, a separator and 4100. Opened from the
     * corner it is anchored with the icon width and reports to actionPerformed for the armed
     * check.
     */
    private void showPopupMenu(Component component, int x, int y, boolean from)
    {
        EButtonMenu emenu = new EButtonMenu(component, x, y, from ? LayoutSizes.iconAreaSize : 0, from ? 0xc0d : 0);
        if (from)
        {
            emenu.setActionListener(this);
            emenu.exFlag |= 0x1000;
        }
        emenu.flag |= 0x40000000;
        EMenuItem item = this.createItem(4098, 2, emenu);
        // 4098 is disabled while enabled is false, and 4099 while it is true.
        if (!this.enabled)
            item.setEnabled(false);
        item = this.createItem(4097, 2, emenu);
        item = this.createItem(4099, 2, emenu);
        if (this.enabled)
            item.setEnabled(false);
        emenu.addSeparator();
        item = this.createItem(4100, 2, emenu);

        emenu.show(null, 0, 0);
    }

    /**
     * Shows key tips for one level: a component value opens that level, an Integer means a key
     * started the mode at the top level, and null re-shows the current level. Records are rebuilt,
     * duplicate labels numbered, and popups placed only when no popup wait is pending.
     */
    public Object openMenu(Object value)
    {
        JComponent top = this.topMenu();
        JComponent parameter =
                value instanceof JComponent ? (JComponent)value :
                        value instanceof Integer ? this : top;

        // Outside key-tip mode the call goes through request 16, which sets the mode up and calls
        // back here.
        if (this.menuStack == null && this.context.keyTipsEnabled)
            return this.handleRequest(16, 5, parameter);
        
        // A level is pushed only when it differs from the current one, so Escape and popup returns
        // re-show a level without pushing it again.
        if (top != parameter)
            this.menuStack.add(parameter);

        this.clearItem(null);
        this.updateHeaderHeight();
        // Top level: the overflow panel's showPopup, a record for the title area whose target is
        // Integer -1, then itemList.paintItems, told whether a key started the mode.
        if (parameter == this)
        {
            if (this.iconPanel != null)
            {
                this.iconPanel.showPopup();
            }
            this.addItem(0, this.headerHeight + LayoutSizes.tabRowTop, this.titleWidth, LayoutSizes.tabRowHeight, this.menuData, -1, null);
            this.itemList.paintItems(value instanceof Integer);
        }
        else if (parameter instanceof OverflowMenuPanel)
        {
            ((OverflowMenuPanel)parameter).showPopup();
        }
        else
        {
            // Other levels collect records from the component tree with flag 1, so each item keeps
            // its own menu data key.
            this.collectItems(parameter, 0, 0, 1);
        }

        // Number labels that occur more than once.
        int length = this.itemRecords != null ? this.itemRecords.size() : 0;
        // Each record whose width slot is empty is compared with the later ones, and equal labels
        // get digit suffixes: three "F" labels become "F1", "F2", "F3", each duplicate taking
        // count + 1 and the first taking 1. Setting the width marks a record done.
        for (int i = 0; i < length; i++)
        {
            Object[] pair = (Object[])this.itemRecords.get(i);
            if (pair[6] == null)
            {
                char[] array0 = (char[])pair[4];
                int len0 = array0.length;
                int count = 0;
                for (int j = i + 1; j < length; j++)
                {
                    Object[] pair2 = (Object[])this.itemRecords.get(j);
                    if (pair2[6] == null)
                    {
                        char[] array1 = (char[])pair2[4];
                        if (len0 == array1.length)
                        {
                            for (int k = 0; k < len0; k++)
                            {
                                if (array0[k] != array1[k])
                                {
                                    array1 = null;
                                    break;
                                }
                            }
                            if (array1 != null)
                                this.setItemLabel(pair2, ++count + 1);
                        }
                    }
                }
                this.setItemLabel(pair, count == 0 ? 0 : 1);
            }
        }

        // Hot key event.
        if (value instanceof Integer && this.selectByKey(((Integer)value).intValue(), true) == 0)
            return null;

        // A starting key was first matched by selectByKey in filtering mode, where 0 means nothing
        // matched and the mode ended. Popups are then shown only at rest: records present, no
        // popup wait, and the level still on top.
        if (this.itemRecords != null && this.popupDepth == 0 && parameter == this.topMenu())
        {
            // Focus moves to this panel only if no menus are open and the focus owner is unchanged
            // since the mode began; input methods are disabled on it.
            if (EMenuSelectionManager.count == 0 && this.previousFocus != null && this.previousFocus == this.context.getFrame().getFocusOwner())
            {
                this.setFocusable(true);
                this.enableInputMethods(false);
                this.requestFocusInWindow();
            }

            int len = this.menuStack.size();
            Point point = parameter.getLocationOnScreen();
            int dashPosition = this.itemRecords.size();
            for (int n = 0; n < dashPosition; n++)
            {
                Object[] paired = (Object[])this.itemRecords.get(n);
                // Each record gets at most one popup: slot 8 must be empty and a target present.
                if (paired[8] == null && paired[5] != null)
                {
                    int x = (Integer) paired[0];
                    int y = (Integer) paired[1];
                    int w = (Integer) paired[2];
                    int h = (Integer) paired[3];
                    int centerX = x + w / 2;
                    // Records whose horizontal centre lies outside the panel are dropped, with
                    // both counters stepped back so the next record is not skipped.
                    if (centerX >= 0 && centerX <= this.getWidth())
                    {
                        // Tip width is label width plus 4. At the first level tips are centred
                        // horizontally, mid-height for component targets and at the bottom for
                        // others; deeper levels choose the spot by target type and height, putting
                        // small items above, below or beside themselves by their y. The result
                        // becomes a MenuPopupHost at screen coordinates; clearItem hides the host
                        // it finds in slot 8.
                        int width = (Integer)paired[6] + 4;
                        if (len == 1)  // 一级
                        {
                            y += paired[5] instanceof JComponent ? h / 2 : h - 2;
                            x += (w - width) / 2;
                        }
                        else   // 二级
                        {
                            if (parameter instanceof OverflowMenuPanel)
                            {
                                x += (w - width) / 2;
                                y += h - 2;
                            }
                            else
                            {
                                JComponent comp = (JComponent)paired[5];  // 选中的命令项
                                if (comp instanceof MenuEntryPanel)
                                {
                                    x += (w - width) / 2;
                                    y += h;
                                }
                                else if (comp instanceof MenuScroll)
                                {
                                    x += w - 10;
                                    y += LayoutSizes.tallItemHeight - 14;
                                }
                                else if (h >= LayoutSizes.tallItemHeight)
                                {
                                    x += (w - width) / 2;
                                    y += LayoutSizes.tallItemHeight - 10;
                                }
                                else
                                {
                                    boolean reverse = false;
                                    int outerY = comp.getY();
                                    if (outerY < LayoutSizes.itemTopMargin)
                                        y -= 14;
                                    else if (outerY > LayoutSizes.tallItemHeight)
                                    {
                                        reverse = true;
                                        y += h + 3;
                                        x += w - width + 4;
                                    }
                                    else if (outerY > LayoutSizes.tallItemHeight / 2)
                                        y += h - 4;
                                    else
                                        y += 4;
                                    if (!reverse)
                                        x += 15;
                                }
                            }
                        }

                        // Popup menu.
                        new MenuPopupHost(paired, parameter, x + point.x, y + point.y, width);
                    }
                    else
                    {
                        this.itemRecords.remove(n--);
                        dashPosition--;
                    }
                }
            }
        }
        // Returns the starting key, else null.
        return value instanceof Integer ? value : null;
    }

    /**
     * A positive flag appends the digit '0' + flag to a copy of the label; either way slot 6
     * receives the label width in TITLE_FONT.
     */
    private void setItemLabel(Object[] pair, int flag0)
    {
        char[] array = (char[])pair[4];
        if (flag0 > 0)  // 有同名的 例如:显示2
        {
            int len = array.length;
            array = new char[len + 1];
            System.arraycopy(pair[4], 0, array, 0, len);
            array[len] = (char)('0' + flag0);
            pair[4] = array;
        }
        pair[6] = EBeanUtilities.getTextWidth(array, UIConstants.TITLE_FONT, 0, 0x300);
    }

    // Called with a null component for the events registered through EShortcut.registerEvent.
    @Override
    protected void addImpl(Component comp, Object value, int id)
    {
        // Real children go to the normal Container add; a null component carries an event id and
        // the event itself.
        if (comp != null)
        {
            super.addImpl(comp, value, id);
            return;
        }
        // After the mode has ended, id 1 with no menus open gives focus back and drops the
        // registration.
        if (this.menuStack == null)
        {
            if (id == 1 && EMenuSelectionManager.count == 0)
                this.restoreFocus();
            return;
        }

        switch (id)
        {
            case 1:
                // While waiting for a popup, id 1 checks whether the selected path is no deeper
                // than the recorded depth; the byte cast drops the 0x1000 marker, so 0x1002
                // compares as 2. Escape then reopens the current tips, any other key ends the
                // mode.
                if (this.popupDepth > 0)
                {
                    if ((byte) this.popupDepth >= this.updateDepth(false))
                    {
                        if (this.lastKeyCode != KeyEvent.VK_ESCAPE)
                            this.closeMenu();
                        else
                        {
                            this.popupDepth = 0;
                            this.openMenu(null);
                        }
                    }
                    this.lastKeyCode = 0;
                }
                break;

            // Frame moved (100), resized (101), closing (201), state changed (209), or focus lost
            // (208) with no opposite window in this application ends the mode.
            case 100:
            case 101:
            case 201:
            case 208:
            case 209:
                if (((AWTEvent)value).getSource() == this.context.getFrame()
                        && (id != 208 || ((WindowEvent)value).getOppositeWindow() == null))
                    this.closeMenu();
                break;

            // 205 is WINDOW_ACTIVATED: activating a dialog ends the mode.
            case 205:
                if (((AWTEvent)value).getSource() instanceof Dialog)
                    this.closeMenu();
                break;

            // 401 is KEY_PRESSED. Alt and F10 end the mode and clear the menu path; during a popup
            // wait the key is only remembered.
            case 401:
                KeyEvent e = (KeyEvent)value;
                int c = e.getKeyCode();
                if (c == KeyEvent.VK_ALT || c == KeyEvent.VK_F10)
                {
                    e.consume();
                    this.closeMenu();
                    EMenuSelectionManager.clearPath();
                    break;
                }
                if (this.popupDepth > 0)
                {
                    this.lastKeyCode = c;
                    break;
                }

                switch (c)
                {
                    // Escape pops one level and re-shows the previous one, or ends the mode at the
                    // top; it is consumed unless menu flag bits 0x180 are set.
                    case KeyEvent.VK_ESCAPE:
                        if ((EMenuItem.menuFlag & 0x180) == 0)
                            e.consume();
                        c = this.menuStack.size() - 1;
                        if (c > 0)
                        {
                            this.menuStack.remove(c);
                            this.openMenu(null);
                        }
                        else
                            this.closeMenu();
                        break;
                    case KeyEvent.VK_SHIFT:
                        break;
                    default:
                        if (c > 0 && c != KeyEvent.VK_SHIFT)
                        {
                            // Numeric keypad codes 0x60 to 0x69 without modifiers become digit
                            // codes, e.g. 0x63 becomes 0x33, so they match digit labels.
                            if (e.getModifiers() == 0 && c >= 0x60 && c <= 0x69)
                                c -= 48;
                            e.consume();
                            this.selectByKey(c, false);
                        }
                }
                break;

            // 501 is MOUSE_PRESSED; any press ends the mode.
            case 501:
                this.closeMenu();
                break;
        }
    }

    /**
     * Walks the tree depth-first, recording each sized EMenuItem with data, and recording a
     * MenuScroll or MenuEntryPanel that reports item data instead of visiting its children.
     * Components with zero width or height are skipped with their subtrees; x and y are offsets
     * from the starting component.
     */
    public void collectItems(Component comp, int x, int y, int flag0)
    {
        int w = comp.getWidth();
        int h = comp.getHeight();
        if (w > 0 && h > 0)
        {
            if (comp instanceof EMenuItem)
            {
                // With flag0 0 the item is recorded without its data, so it gets no key of its own
                // and is numbered after the walk.
                MenuItemData menuData = ((EMenuItem)comp).menuData;
                if (menuData != null)
                    this.addItem(x, y, w, h,
                            flag0 == 0 ? null : menuData, comp, comp);
            }
            else if (comp instanceof JPanel)
            {
                JPanel panel = (JPanel)comp;
                if (comp instanceof MenuScroll || comp instanceof MenuEntryPanel)
                {
                    // Asks the panel, through add with code 96, to put its item data into
                    // probeArray[0].
                    this.probeArray[0] = null;
                    panel.add(panel, this.probeArray, 96);
                    Object outResult = this.probeArray[0];
                    if (outResult != null)
                    {
                        this.addItem(x, y, w, h, (MenuItemData)outResult, comp, comp);
                        return;
                    }
                }
                int l = flag0 + 1;
                int len = panel.getComponentCount();
                for (int i = 0; i < len; i++)
                {
                    Component child = panel.getComponent(i);
                    this.collectItems(child, x + child.getX(), y + child.getY(), l);
                }

                // When the walk started with flag0 -1, its children run with 0 and every record is
                // numbered afterwards. The first level counts from 0 and sets minSlotCount; deeper
                // ones start at the largest of 9 - count, 6 and minSlotCount. Below 9 the label is
                // the digit index + 1; higher gives '0' plus a second char: 9 gives "09", 10 gives
                // "08", 18 gives "0A".
                if (l == 0)  // 分配按键提示
                {
                    int count = this.itemRecords != null ? this.itemRecords.size() : 0;
                    int index = 0;
                    if (this.menuStack.size() == 1)
                        this.minSlotCount = count;
                    else
                    {
                        index = 9 - count;
                        if (index < 6)
                            index = 6;
                        if (index < this.minSlotCount)
                            index = this.minSlotCount;
                    }
                    for (int j = 0; j < count; j++)
                    {
                        Object[] pair = (Object[])this.itemRecords.get(j);
                        pair[4] = index < 9 ?
                                new char[] {(char)(index + '1')} :
                                new char[] {'0', (char)(index < 18 ?
                                        66 - index : '/' + index)};
                        index++;
                    }
                }
            }
        }
    }

    /**
     * Matches keyCode against the label character at keyDepth of every enabled record. Filtering
     * mode edits itemRecords in place and clears misses; otherwise a new list is built and misses
     * are cleared afterwards. Returns 0 when there are no records or filtering ended the mode, 1
     * for no match in normal mode or a partial match, -1 when a label was completed and its target
     * run.
     */
    private int selectByKey(int keyCode, boolean isHoverMode)
    {
        ArrayList items = this.itemRecords;
        if (items != null)
        {
            ArrayList array = isHoverMode ? items : new ArrayList();
            Object[] outResult = null;
            for (int j = items.size(); j-- > 0; )
            {
                Object[] pair = (Object[])items.get(j);
                char[] array2 = (char[])pair[4];
                if (this.keyDepth < array2.length && array2[this.keyDepth] == keyCode && pair[7] == null)
                {
                    // Records are scanned from the end, so the last record whose full label
                    // matches wins. Example: labels "01", "02", "1": key '0' keeps the first two
                    // and moves keyDepth to 1, then key '2' completes "02".
                    if (outResult == null && this.keyDepth == array2.length - 1)
                        outResult = pair;
                    if (!isHoverMode)
                        array.add(pair);
                }
                else if (isHoverMode)
                {
                    array.remove(j);
                    this.clearItem(pair);
                }
            }
            // With no match in normal mode, records and keyDepth stay as they were, so a wrong key
            // is ignored.
            if (array.size() == 0)
            {
                if (isHoverMode)
                {
                    this.closeMenu();
                    return 0;
                }
                return 1;
            }
            if (!isHoverMode)
            {
                this.itemRecords = array;
                for (int j = items.size(); j-- > 0; )
                {
                    Object pair = items.get(j);
                    if (array.indexOf(pair) < 0)
                        this.clearItem((Object[]) pair);
                }
            }
            this.keyDepth++;
            if (outResult != null)
            {
                Object parameter = outResult[5];
                // 命中的指令负责消费
                if (parameter instanceof EMenuItem)
                {
                    EMenuItem emenu = (EMenuItem) parameter;
                    // A submenu with a parent records the popup depth first, which clears the tips
                    // and lets addImpl notice the popup closing; other items run and then end the
                    // mode.
                    if (emenu instanceof EMenu)
                    {
                        if (outResult[9] != null)
                            this.updateDepth(true);
                        emenu.perform();
                    }
                    else
                    {
                        emenu.perform();
                        EMenuSelectionManager.clearPath();
                        this.closeMenu();
                    }
                }
                else if (this.menuStack.size() == 1)
                {
                    int i = (Integer) parameter;
                    if (i < 0)
                    {
                        this.closeMenu();
                        this.showMenu();
                    }
                    else
                        this.itemList.setSelected(i | 0x2000, this.menuStack);
                }
                else if (parameter != null)
                {
                    // Other components receive the selection through add with code 97; a
                    // MenuScroll records the popup depth first.
                    JComponent comp = (JComponent)parameter;
                    if (comp instanceof MenuScroll)
                        this.updateDepth(true);
                    comp.add(comp, this, 97);
                }
                return -1;
            }
            return 1;
        }
        return 0;
    }

    /**
     * Ends key-tip mode, clears state and hides all tips; focus is given back unless a menu opened
     * from a tip is still showing, in which case addImpl restores it once no menus remain.
     */
    public void closeMenu()
    {
        if (this.menuStack != null)
        {
            EShortcut.dialogState &= ~0x10000;
            this.menuStack = null;
            this.popupDepth = 0;
            this.clearItem(null);
            this.probeArray = null;
            if (this.previousFocus == null || EMenuSelectionManager.count == 0)
                this.restoreFocus();
        }
    }

    private void restoreFocus()
    {
        // Stops event delivery to addImpl first; bit 0x400 of the menu flag, cleared when the mode
        // began, selects EShortcut.checkObject instead of requesting focus.
        EShortcut.registerEvent(-1, this);
        Component focus = this.previousFocus;
        if (focus != null)
        {
            this.previousFocus = null;
            if ((EMenuItem.menuFlag & 0x400) == 0)
                focus.requestFocusInWindow();
            else
                EShortcut.checkObject(this, 43, null);
        }
    }

    /**
     * With a record, drops its target and hides its popup; with null, detaches the whole list
     * first, so calls made meanwhile see no records, then clears each one.
     */
    private void clearItem(Object[] pair)
    {
        if (pair != null)
        {
            pair[5] = null;  // component.
            Object mouseListener = pair[8];
            if (mouseListener != null)
            {
                pair[8] = null;
                ((MenuPopupHost)mouseListener).hidePopup();
            }
        }
        else
        {
            ArrayList array = this.itemRecords;
            if (array != null)
            {
                this.itemRecords = null;
                for (int j = array.size(); j-- > 0; )
                    this.clearItem((Object[])array.get(j));
            }
        }
    }

    /**
     * Returns the depth of the selected menu path up to and including its deepest popup or combo
     * item, 0 if none. With update it stores that depth with the 0x1000 marker, keeping popupDepth
     * non-zero even for depth 0, and clears the tips.
     */
    private int updateDepth(boolean update)
    {
        MenuElement[] path = EMenuSelectionManager.manager.getSelectedPath();
        int len = path.length;
        int count = 0;
        for (int i = len; i-- > 0; )
        {
            if (path[i] instanceof EPopupMenu || path[i] instanceof EComboItem)
            {
                count = i + 1;
                break;
            }
        }
        if (update)
        {
            this.popupDepth = 0x1000 | count;
            this.clearItem(null);
        }
        return count;
    }

    /**
     * Current level, or null when the mode is off or the stack is empty.
     */
    private JComponent topMenu()
    {
        int count = this.menuStack == null ? 0 : this.menuStack.size();
        return count > 0 ? (JComponent)this.menuStack.get(count - 1) : null;
    }

    /**
     * The key is the data's '\24' string unless it starts with 'a', else the mnemonic; data
     * without a key adds no record. Records without data are kept, keyed "00" when there is no
     * parent and unkeyed otherwise, to be numbered later. The first record creates the list and
     * resets keyDepth, and a disabled component in slot 7 keeps its tip from being chosen.
     */
    public void addItem(int x, int y, int w, int h,
                        MenuItemData menuData, Object parent, Component comp)
    {
        char[] hotKey = null;
        if (menuData != null)
        {
            String dType = (String) menuData.getObject('\24');
            if (dType != null)
            {
                if (dType.charAt(0) != 'a')
                    hotKey = dType.toCharArray();
            }
            else if (hotKey == null)
            {
                menuData.getText(0);
                if (menuData.mnemonic != '\0')
                    hotKey = new char[] {menuData.mnemonic};
            }
        }
        else if (parent == null)
            hotKey = new char[] {'0', '0'};

        if (hotKey != null || menuData == null)
        {
            if (this.itemRecords == null)
            {
                this.keyDepth = 0;
                this.itemRecords = new ArrayList();
            }
            ArrayList array = this.itemRecords;
            Object[] pair = new Object[10];
            pair[0] = x;
            pair[1] = y;
            pair[2] = w;
            pair[3] = h;
            pair[4] = hotKey;
            pair[5] = comp != null ? comp : parent;
            pair[7] = comp != null && !comp.isEnabled() ? comp : null;
            pair[9] = parent;
            array.add(pair);
        }
    }

    public Font getTitleFont()
    {
        return this.titleFont;
    }

    public int getSelectedIndex()
    {
        return this.selectedIndex;
    }

    /**
     * Gesture ids 4098, 4099 and 4100 are replayed as left-button drag, press and release mouse
     * events through the same handlers; other ids are ignored.
     */
    @Override
    public void processGestureEvent(GestureEvent event)
    {
        switch (event.getID())
        {
            case 4098:
                this.processMouseMotionEvent(new MouseEvent(event.getComponent(),
                    MouseEvent.MOUSE_DRAGGED, System.currentTimeMillis(),
                    MouseEvent.BUTTON1_MASK, event.getX(), event.getY(), 0, false));
                break;
            case 4099:
                this.processMouseEvent(new MouseEvent(event.getComponent(),
                    MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                    MouseEvent.BUTTON1_MASK, event.getX(), event.getY(), 0, false));
                break;
            case 4100:
                this.processMouseEvent(new MouseEvent(event.getComponent(),
                    MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(),
                    0, event.getX(), event.getY(), 0, false));
                break;
        }
    }

    /**
     * Accepts every id; processGestureEvent ignores the ones it does not map.
     */
    @Override
    public boolean canProcessGestureEvent(int id)
    {
        return true;
    }

    /**
     * Recomputes the height from the current frame state, which can change after construction; a 0
     * height means no title strip and is left alone.
     */
    public void updateHeaderHeight()
    {
        if (this.headerHeight > 0)
        {
            boolean useMaximizedHeight = false;
            Frame frame = this.context.getFrame();
            if (frame instanceof DocumentFrame)
                useMaximizedHeight = ((DocumentFrame)frame).getNormalizedState() != 0;
            this.headerHeight = useMaximizedHeight ? LayoutSizes.titleBarHeight + UIConstants.DPIAdjust(5) : LayoutSizes.titleBarHeight;
        }
    }

    /**
     * null until getComponent has run.
     */
    public ButtonMenuPanel getItemList()
    {
        return this.itemList;
    }

}
