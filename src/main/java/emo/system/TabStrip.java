/*
 * Lays out, paints and handles mouse input for a strip of window tabs. The strip runs horizontally
 * or vertically according to the low two bits of style, and it groups tabs by document when bit 4
 * is set. The tab list is rebuilt when addImpl is called with this component and a low byte of -3:
 * it reconciles items against the window manager's windows and finds the selected tab. doLayout
 * then splits the track into equal slots and computes the scroll flags and fitted labels, which
 * paintComponent and updateHover read. Dragging moves a tab through scrollTo and reorders items on
 * release, while a Swing timer calls actionPerformed to keep scrolling while a drag rests on a
 * scroll arrow.
 */
package emo.system;

import emo.ebeans.EAction;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButtonMenu;
import emo.ebeans.EMenuItem;
import emo.ebeans.EShortcut;
import emo.ebeans.ToolTip;
import emo.ebeans.UI2019;
import emo.ebeans.UIConstants;
import emo.ebeans.data.MenuData;
import emo.ebeans.data.MenuItemData;
import emo.doors.Document2;
import app.browser.event.Notifier;
import app.menu2.OverflowMenuPanel;
import app.sheet.view.SheetView;
import ui.LayoutMetrics;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * 主界面的标签条。
 * 支持拖拽排序、滚动、右键菜单、工具提示和键盘快捷键，本类负责布局、绘制和交互反馈。
 */
public class TabStrip extends JPanel implements ActionListener, Notifier {
    private AppContext2 host;   // 使用该标签条的程序上下文
    public OverflowMenuPanel leadingComponent;  // 标签条最前面显示的组件
    private int style;          // 标签条样式，包含方向和是否按文档分组
    /**
     * Read and cleared once per doLayout pass. When it is set and the strip can scroll, doLayout
     * moves scrollOffset so that the selected tab lands inside the visible track.
     */
    private boolean needsRelayout;      // 标签顺序或选中标签变化后需要重新布局
    /**
     * -1 means no tab is selected. paintComponent treats a value at or past the label count as no
     * selection.
     */
    private int selectedIndex;  // 当前选中的标签位置
    private int hoverIndex;     // 鼠标悬停的标签位置
    private int arrowIndex;     // 鼠标悬停的箭头位置
    /**
     * Only updateHover writes this, and only while the window list has no focus owner. A release
     * counts as a close click only when it matches pressedIndex.
     */
    private int activeIndex;    // 鼠标悬停在关闭按钮上的标签位置
    private int pressedIndex;   // 鼠标按下时记录的关闭按钮位置
    private int dragIndex;      // 正在拖拽的标签位置
    private int dragAnchor;     // 拖拽开始时鼠标位置加滚动偏移量
    private int dragOffset;     // 拖拽标签当前的位移
    private int dropIndex;      // 拖拽后松手插入的标签位置
    /**
     * doLayout keeps this between DPIAdjust(90) and DPIAdjust(184). Every tab gets the same slot,
     * so slot i starts at i*itemSize in track coordinates.
     */
    private int itemSize;       // 单个标签分配到的长度
    /**
     * Unpacked from getPreferredInfo: the low 16 bits give the width and the upper bits give the
     * height.
     */
    private int prefWidth, prefHeight;  // “更多”按钮的首选尺寸
    /**
     * One entry per item. An entry is either "" when the slot is too short for text, or a
     * one-element array that was passed to getTextWidth.
     */
    private Object[] labels;    // 适应长度后的文本
    /**
     * Ungrouped, each element is an ActionInfo. Grouped, each element is an Object[3] holding the
     * document, an Integer window count (or null when there is one window), and the representative
     * ActionInfo.
     */
    private ArrayList items;    // 标签数据
    private boolean shortcutActive;    // 快捷键是否已注册
    private boolean menuOpen;   // 箭头菜单是否正在弹出，防止重复点击
    /**
     * Starts at -2 so that the first item update always counts as a source switch. It also skips
     * saving, because only ids of -1 or more are saved.
     */
    private int sourceId;       // TabManager 中当前标签源的编号
    /**
     * Kept in the range 0..maxScroll by doLayout and actionPerformed. It is added to pointer
     * positions to turn them into track coordinates.
     */
    private int scrollOffset;   // 当前滚动偏移量
    private int maxScroll;      // 最大滚动偏移量
    private int scrollFlags;    // 滚动控制标志由SCROLL_FORWARD/BACKWARD描述是否可前进或者后退
    private Timer scrollTimer;  // 按住方向箭头后的连续滚动计时器
    /**
     * Uses the same bit values as SCROLL_FORWARD and SCROLL_BACKWARD, so actionPerformed can AND
     * it with scrollFlags to see if scrolling that way is still allowed.
     */
    private int scrollDirection;// 连续滚动方向，0=不滚动，1=向前滚动，2=向后滚动
    private final static int
            SCROLL_FORWARD = 1,     // 可向前滚动
            SCROLL_BACKWARD = 2;    // 可向后滚动

    private int iconSize = UIConstants.DPIAdjust(32);
    private int scrollButtonSize = UIConstants.DPIAdjust(18);
    private int arrowGap = UIConstants.DPIAdjust(14);
    /**
     * Set by doLayout. It is the clipped available length when tabs overflow, otherwise the total
     * length of all slots.
     */
    private int trackLength;    // 标签可用轨道长度
    private EMenuItem overflowItem; // “更多”按钮
    private boolean lastTheme;      // 上次布局时的主题
    /**
     * Stored when a close button is released. The next item update replays it through updateHover,
     * so hover state matches the pointer after the tab disappears.
     */
    private MouseEvent pendingEvent;// 需要布局完成后继续派发的鼠标事件

    private Font labelFont = new Font(UIConstants.TITLE_FONT.getName(), 0, UIConstants.DPIAdjust(12));

    /**
     * While true, doLayout reuses the leading component's current width instead of calling
     * layoutItems again, so the leading area stays still during scrolling.
     */
    private boolean measuring;  // 滚动时沿用最前面组件的当前宽度

    /**
     * 创建标签条并开启鼠标事件。
     * 构造时会读取“更多”按钮和标签条样式。
     *
     * @param host 标签条所属的程序上下文
     */
    public TabStrip(AppContext2 host) {
        this.host = host;
        // Enabling these masks makes processMouseEvent and processMouseMotionEvent receive events
        // even though no listeners are attached.
        enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
        putClientProperty(".", this);
        hoverIndex = -1;
        dragIndex = -1;
        sourceId = -2;
        // The stored style setting is read before the style field exists. Any non-Integer value
        // falls back to style 0 below.
        Object obj = host.docSettings.getValue(0, 3, 21);
        Object menuData = host.menuResource.getMenuData(1428, 0);
        // The overflow button exists only when the resource yields MenuData and the component is
        // an EMenuItem. Otherwise overflowItem stays null, and layout and painting skip it.
        if (menuData instanceof MenuData) {
            Object component = MenuItemData.getComponent(menuData, host.menuResource, -1, 16385, 0);
            if (component instanceof EMenuItem) {
                overflowItem = (EMenuItem) component;
                super.addImpl(overflowItem, null, -1);
            }
        }
        int s = style = obj instanceof Integer ? ((Integer) obj).intValue() : 0;
        // Publishes the strip's style to two action states: one gets the style with bit 4 cleared,
        // and the other gets 1 or 0 for the grouping bit.
        host.getActionManager().setState(821,
                s & ~4);
        host.getActionManager().setState(842,
                (s & 4) == 0 ? 0 : 1);
        Action action = host.actionManager.getAction(821);
        // Registering this as a listener sends that action's events into actionPerformed.
        if (action instanceof EAction)
            ((EAction)action).addListener(this);

        boolean s2 = host.alternateTheme;
        // Recomputes the overflow button's cached size when it has never been measured or the
        // theme changed since the last measurement. The same block is repeated in paintComponent
        // and getPreferredSize. For example, a packed size of 0x00180040 gives prefWidth 64 and
        // prefHeight 24.
        if ((prefWidth == 0 || lastTheme != s2) && overflowItem != null) {
            lastTheme = s2;
            overflowItem.flag = s2 ? (overflowItem.flag | 0x40000000)
                    : (overflowItem.flag & 0xbfffffff);
            int size = overflowItem.getPreferredInfo();
            prefWidth = (char) size;
            prefHeight = size >> 16;
        }
        // Sends this component to addImpl with (style<<8)|2 to apply the style. items is still
        // null at this point, so addImpl skips its unchanged check and the settings write, and
        // only sets style, the menu state and the notifier.
        addImpl(this, null, (s << 8) | 2);
        host.setTabStrip(this);
        items = new ArrayList();
    }

    /**
     * 绘制标签底纹、分隔条、标签文本以及滚动箭头。
     * 当标签总长度超过轨道可用长度时，先裁剪标签区域再绘制两侧的滚动箭头。
     *
     * @param g 绘图上下文，坐标系以组件左上角为原点
     */
    @Override
    public void paintComponent(Graphics g) {
        boolean s2 = host.alternateTheme;
        if ((prefWidth == 0 || lastTheme != s2) && overflowItem != null) {
            lastTheme = s2;
            overflowItem.flag = s2 ? (overflowItem.flag | 0x40000000)
                    : (overflowItem.flag & 0xbfffffff);
            int size = overflowItem.getPreferredInfo();
            prefWidth = (char) size;
            prefHeight = size >> 16;
        }
        // Types 0 and 2 lay out along the x axis and types 1 and 3 along the y axis. This agrees
        // with the (style&1)==0 test used elsewhere.
        int type = style & 3;
        boolean horizontal = type == 0 || type == 2;
        int count = labels == null ? 0 : labels.length;
        int width = getWidth();
        int height = getHeight();
        // Every tab coordinate is shifted by the leading component's width plus two gaps, the same
        // amount doLayout reserves.
        int extWidth = leadingComponent == null ? 0 : leadingComponent.getWidth() + 2*LayoutMetrics.GAP;
        int totalW = trackLength;
        int offset = extWidth;
        g.setColor(Color.white);
        if (horizontal) {    // 水平显示
            g.fillRect(0, 1, width, height - 2);
        }
        else {
            g.fillRect(1, 0, width - 2, height);
        }
        g.setColor(Color.white);
        if (horizontal) {
            g.drawLine(0, height-1, width, height-1);
            g.drawLine(0, 0, width, 0);
        }
        else {
            g.drawLine(width-1, 0, width-1, height);
            g.drawLine(0, 0, 0, height);
        }
        int flags = scrollFlags;
        UI2019 ui2019 = UI2019.get(g, true);
        // Separator lines span from a quarter to three quarters of iconSize across the strip.
        float rightOrBottom = iconSize/4;
        float leftOrTop = iconSize*0.75f;
        ui2019.poly(new float[]{offset, rightOrBottom, offset, leftOrTop}, UIConstants.C2019_GENERAL_BORDER, 0.75f);
        // totalW is shifted by the leading offset only to place the end separator, then restored
        // so the clipping below uses the plain track length.
        totalW += offset;
        ui2019.poly(horizontal ? new float[]{totalW, rightOrBottom, totalW, leftOrTop}
                : new float[]{rightOrBottom, totalW, leftOrTop, totalW}, UIConstants.C2019_GENERAL_BORDER, 0.75f);
        totalW -= offset;
        Rectangle clip = null;
        // scrollFlags is non-zero only when doLayout found that the tabs overflow. Only then is
        // the tab area clipped and arrows drawn.
        if (flags != 0) {    // 需裁剪或显示箭头
            clip = g.getClipBounds();
            int trimOffset = offset;
            int trimSize = totalW;
            // Each visible arrow takes scrollButtonSize from the clip. For example, with
            // trackLength 500, a button size of 18 and both arrows, the clip starts 18 past the
            // offset and is 464 long.
            if ((flags & SCROLL_FORWARD) != 0) {
                trimOffset += scrollButtonSize;  // 显示向前箭头，剪掉前部空间
                trimSize -= scrollButtonSize;
                drawScrollArrow(g, width, height, true, horizontal); // 画向前箭头
            }
            if ((flags & SCROLL_BACKWARD) != 0) {   // 显示向后箭头
                trimSize -= scrollButtonSize;
                drawScrollArrow(g, width, height, false, horizontal); // 画向后箭头
            }
            // The drawing helper is released before the clip is narrowed and obtained again
            // afterwards, so drawing after this point is clipped.
            ui2019.dispose();
            if (horizontal) {    // 横向显示
                g.clipRect(trimOffset, 0, trimSize, height);
            }
            else {
                g.clipRect(0, trimOffset, width, trimSize);
            }
            UI2019.get(g, true);
        }
        int selectedIndex = this.selectedIndex;
        int baseOffset = -1;
        int step = itemSize;
        if (selectedIndex >= count) {
            selectedIndex = -1;
        }
        else if (selectedIndex >= 0) {
            // baseOffset is the selected tab's slot start. It becomes the position of the dragged
            // tab when a drag is in progress.
            baseOffset = step*selectedIndex;
        }
        int dragIndex = this.dragIndex;
        // A drag is drawn only when the dragged tab is also the selected one. Otherwise every tab
        // is drawn in its own slot.
        if (dragIndex != selectedIndex) {
            dragIndex = -1;
        }
        else if (dragIndex >= 0) {
            baseOffset += dragOffset;
            // Clamps the dragged tab to the track. For example, with step 100, 5 tabs, selected 1
            // and dragOffset -250, baseOffset becomes -150 and is clamped to 0.
            if (baseOffset < 0)     // 拖到最前
                baseOffset = 0;
            else if (baseOffset >= (count-1)*step)  // 拖到最后
                baseOffset = (count-1)*step;
        }
        // The extra iteration draws the dragged tab last, on top of the others, at its free
        // position.
        int n = dragIndex < 0 ? count : count+1;
        for (int i = 0; i < n; i++) {
            int pos = i;
            int posOffset = step*i-scrollOffset+offset; // 计算项目位置
            if (dragIndex >= 0) {    // 正在拖动，计算拖动期间的项目实时位置
                if (i == count) {    // 最后绘制拖拽中的标签
                    posOffset = baseOffset-scrollOffset+offset;
                    pos = dragIndex;
                }
                else if (i == dragIndex) {
                    continue;
                }
                else if (dropIndex < dragIndex) {
                    if (pos < dragIndex && pos >= dropIndex)
                        posOffset += step;
                }
                else if (dropIndex > dragIndex) {
                    if (pos <= dropIndex && pos > dragIndex)
                        posOffset -= step;
                }
            }
            int state = selectedIndex == pos ? 2
                    : (hoverIndex == pos ? 1 : 0);
            // The selected tab gets a bar of thickness edge: along the bottom when horizontal, on
            // the right edge for type 3, otherwise on the left. During a drag it is first given a
            // white background so it covers the tabs beneath it.
            if (state == 2) {
                int edge = UIConstants.DPIAdjust(2);
                if (dragIndex >= 0) {
                    g.setColor(Color.white);
                    if (horizontal)
                        g.fillRect(posOffset, 2, step, height-edge-3);
                    else
                        g.fillRect(type == 3 ? 2 : edge+1, posOffset, width-edge-3, step);
                }
                g.setColor(UIConstants.C2019_SELECTED);
                if (horizontal)
                    g.fillRect(posOffset, height-edge-1, step, edge);
                else
                    g.fillRect(type == 3 ? width-edge-1 : 1, posOffset, edge, step);
            }
            Color color = hoverIndex == pos ? UIConstants.C2019_SELECTED : Color.black;
            Icon icon = (Icon)getItemData(pos, 3);
            if (horizontal) {
                // Icons fill a square as thick as the strip at the slot start, and text starts
                // right after that square.
                drawItemButton(g, pos, posOffset, 0, step, height);
                if (icon != null)
                    EBeanUtilities.paintIcon(g, icon, posOffset, 0, height, height);
                g.setColor(color);
                EBeanUtilities.paintText(g, labels[pos], posOffset+height, height/2-UIConstants.DPIAdjust(8), labelFont, 0);
            }
            else {
                drawItemButton(g, pos, 0, posOffset, width, step);
                if (icon != null)
                    EBeanUtilities.paintIcon(g, icon, 0, posOffset, width, width);
                g.setColor(color);
                EBeanUtilities.paintText(g, labels[pos], width/2-UIConstants.DPIAdjust(7), posOffset+width, labelFont, 1);
            }
        }
        // Restores the clip that was saved before narrowing it for the scroll arrows.
        if (flags != 0)
            g.setClip(clip);
    }

    private void drawScrollArrow(Graphics g, int width, int height, boolean forward, boolean horizontal) {
        UI2019 ui2019 = UI2019.get(g, true);
        float scrollButtonSize2 = scrollButtonSize/2;
        // The arrow centre sits half a button from the track start (forward) or from the track end
        // (backward), shifted past the leading component.
        float rightOrBottom = horizontal?(forward ? scrollButtonSize2 : trackLength - scrollButtonSize2):width/2;
        rightOrBottom += (leadingComponent == null ? 0 : leadingComponent.getWidth() + 2*LayoutMetrics.GAP);
        float leftOrTop = horizontal ? height / 2 : (forward ? scrollButtonSize2 : trackLength - scrollButtonSize2);
        // The sign of l flips the chevron so that it points toward the scroll direction.
        float l = UIConstants.DPIAdjust(forward?3f:-3f), h = UIConstants.DPIAdjust(6f);
        float rightOrBottom2 = iconSize/4;
        float leftOrTop2 = horizontal ? rightOrBottom : leftOrTop;
        // A separator is drawn at the inner edge of the arrow button, half a button further into
        // the track than the chevron centre.
        leftOrTop2 += (forward ? scrollButtonSize2 : -scrollButtonSize2);
        ui2019.poly(horizontal ? new float[]{leftOrTop2, rightOrBottom2, leftOrTop2, rightOrBottom2*3f}
                : new float[]{rightOrBottom2, leftOrTop2, rightOrBottom2*3f, leftOrTop2}, UIConstants.C2019_GENERAL_BORDER, 0.75f);
        // The chevron is highlighted while scrollDirection matches this arrow, which updateHover
        // sets when the pointer is over it.
        ui2019.poly(horizontal ? new float[]{rightOrBottom+l, leftOrTop-h, rightOrBottom-l, leftOrTop, rightOrBottom+l, leftOrTop+h}
                : new float[]{rightOrBottom-h, leftOrTop+l, rightOrBottom, leftOrTop-l, rightOrBottom+h, leftOrTop+l}
                , scrollDirection == (forward ? SCROLL_FORWARD : SCROLL_BACKWARD) ? UIConstants.C2019_SELECTED : Color.gray
                , UIConstants.DPIAdjust(2f));
    }

    private void drawItemButton(Graphics g, int item, int x, int y, int width, int height) {
        UI2019 ui2019 = UI2019.get(g, true);
        // A drop arrow appears only when grouping is on and the item carries a window count,
        // meaning a grouped entry with more than one window.
        if ((style & 4) != 0 && getItemData(item, 4) != null) { // 有箭头
            float rightOrBottom;
            float leftOrTop;
            if ((style & 1) == 0)    // 水平显示
                rightOrBottom = x + width - arrowGap*1.5f;
            else
                rightOrBottom = x + width/2;
            if ((style & 1) == 0)    // 水平显示
                leftOrTop = y + height/2;
            else
                leftOrTop = y + height - arrowGap*1.5f;
            ui2019.arrow(rightOrBottom, leftOrTop, 0, 0, 0, UIConstants.DPIAdjust(2.5f), item == arrowIndex ? UIConstants.C2019_SELECTED : Color.gray);
        }
        float rightOrBottom;
        float leftOrTop;
        if ((style & 1) == 0)    // 水平显示
            rightOrBottom = x + width - arrowGap/2;
        else
            rightOrBottom = x + width/2;
        if ((style & 1) == 0)    // 水平显示
            leftOrTop = y + height/2;
        else
            leftOrTop = y + height - arrowGap/2;
        ui2019.x(rightOrBottom, leftOrTop, UIConstants.DPIAdjust(3.35f), item == activeIndex ? UIConstants.C2019_SELECTED : Color.gray, UIConstants.DPIAdjust(1f));
    }

    /**
     * 根据当前标签数量、样式和“更多”按钮尺寸重新计算布局。
     * 标签过多时切换到可滚动的紧凑布局，并在需要时滚动以保证选中标签可见。
     */
    @Override
    public void doLayout() {
        // A negative style turns the strip off, so layout leaves everything as it was.
        if (style < 0)
            return;
        int width = getWidth();
        int height = getHeight();
        int extWidth = 0;
        if (leadingComponent != null) {
            if (measuring) {
                extWidth = leadingComponent.getWidth();
            } else {
                // The leading component gets the strip width minus the overflow button and two
                // scroll buttons, and it is never made narrower than 20.
                extWidth = leadingComponent.layoutItems(width - prefWidth - scrollButtonSize * 2);
                if (extWidth < 20) {
                    extWidth = 20;
                }
            }
            int heightOffset = height/6;
            leadingComponent.setBounds(0, heightOffset, extWidth, height);
            extWidth += 2*LayoutMetrics.GAP;
        }
        int count = items.size();
        double ratio = 0;
        int max;
        boolean shorter = false;
        // Starts from the previous scroll flags so an existing scroll position survives relayout.
        // An empty list resets them.
        int flags = count == 0 ? 0 : scrollFlags;
        labels = count <= 0 ? null : new Object[count];
        trackLength = 0;
        // needsRelayout is cleared on the first pass, so a continue that reveals the selected tab
        // leads to exactly one more pass, which then breaks.
        lp : while (count > 0) {
            // The available length along the axis is the strip length minus the overflow button,
            // the leading area and an 8-pixel margin.
            ratio = ((style&1)==0 ? width : height)-prefWidth-extWidth-UIConstants.DPIAdjust(8);
            shorter = false;
            // Example: with 800 available and 10 tabs, 80 is below 90, so slots become 90, the
            // total is 900, maxScroll is 100 and trackLength is 800. With 3 tabs, 266 is capped at
            // 184 and trackLength is 552.
            max = (int) (ratio / count);
            if (max > UIConstants.DPIAdjust(184))   // 标签项目足够少，最长为184
                max = UIConstants.DPIAdjust(184);
            else if (max < UIConstants.DPIAdjust(90)) { // 标签项目过多，最短只能有90
                shorter = true;
                max = UIConstants.DPIAdjust(90);
            }
            itemSize = max;
            int totalSize = max * count;
            int offset = this.scrollOffset;
            boolean reloc = this.needsRelayout;
            this.needsRelayout = false;
            trackLength = shorter ? (int)ratio : totalSize;
            if (shorter) {           // 需要裁剪
                maxScroll = totalSize - (int)ratio;
                // On first overflow the strip starts at the beginning with only the backward arrow
                // shown.
                if (flags == 0) {
                    offset = 0;
                    flags = SCROLL_BACKWARD;
                } else {
                    // Clamps the offset to 0..maxScroll and enables each arrow only when there is
                    // room to scroll that way.
                    if (offset <= 0) {  // 已滚动到头部
                        offset = 0;
                        flags &= ~SCROLL_FORWARD;
                    }
                    if (offset >= maxScroll) {   // 已滚动到尾部
                        flags &= ~SCROLL_BACKWARD;
                        offset = maxScroll;
                    }
                    else {
                        flags |= SCROLL_BACKWARD;
                    }
                    if (offset > 0) {
                        flags |= SCROLL_FORWARD;
                    }
                }
            }
            else {
                offset = 0;
                flags = 0;
            }
            this.scrollOffset = offset;
            for (int i = 0; i < count; i++) {
                // Reserves room for the icon and the close button, plus one more gap when a drop
                // arrow is shown. Text is prepared only when the slot is more than 10 longer than
                // that reserve, and getTextWidth is given the remaining max-wl.
                int wl = iconSize+arrowGap;
                if ((style&4)!=0 && getItemData(i, 4) != null) {    // 有箭头
                    wl += arrowGap;
                }
                String s = (String) getItemData(i, 0);
                Object obj = "";
                if (max > wl + 10) {    // 空间足够时才显示文本
                    obj = new Object[] {s};
                    EBeanUtilities.getTextWidth(obj, labelFont, max-wl, 1024);
                }
                labels[i] = obj;
            }
            // Example: with trackLength 800, max 90, button 18 and the backward flag set, the
            // limit is 692. With tab 9 of 10 selected and offset 0, s is 810, so scrollOffset
            // becomes 118, and the next pass clamps it to maxScroll 100.
            if (reloc && flags != 0) {    // 应滚动标签，保证选中标签可见
                int s = selectedIndex*max - offset;
                if (s < ((flags&SCROLL_BACKWARD)!=0 ? scrollButtonSize : 0)) {
                    this.scrollOffset = selectedIndex*max - (selectedIndex > 0 ? scrollButtonSize : 0);
                    continue lp;
                }
                else {
                    max = trackLength - max - ((flags&SCROLL_BACKWARD)!=0 ? scrollButtonSize : 0);
                    if (s > max) {    // 标签项超过结束位置
                        this.scrollOffset += s - max + (selectedIndex == count-1 ? 0 : scrollButtonSize);
                        continue lp;
                    }
                }
            }
            break;
        }
        if (overflowItem != null) {
            // Places the overflow button just past the track along the axis and centres it across
            // the strip. Because left and top start equal, a vertical strip uses that position as
            // its top.
            int left = shorter ? (int)ratio+UIConstants.DPIAdjust(4) : count*itemSize+4;
            left += extWidth;
            int top = left;
            switch (style&3) {
                case 0:
                    top = (getHeight()-prefHeight-1)>>1;
                    break;
                case 1:
                    left = (getWidth()-prefWidth+2)>>1;
                    break;
                case 2:
                    top = (getHeight()-prefHeight+2)>>1;
                    break;
                default:
                    left = (getWidth()-prefWidth-1)>>1;
                    break;
            }
            overflowItem.setBounds(left, top, prefWidth, prefHeight);
        }
        // The flags are stored only after the loop, so paintComponent and updateHover never see
        // flags from an intermediate pass.
        this.scrollFlags = flags;
    }

    /**
     * 返回标签条首选尺寸。
     * 标签条不能显示时返回空尺寸。
     *
     * @return 标签条的首选尺寸
     */
    @Override
    public Dimension getPreferredSize() {
        // Returning an empty size lets the parent layout collapse the strip while it is off,
        // hidden, or the window list state is non-zero.
        if (style < 0 || host.isTabStripHidden()   // 不能显示
                || host.getWindowList().state != 0) {
            return new Dimension(0, 0);
        }
        boolean s2 = host.alternateTheme;
        if ((prefWidth == 0 || lastTheme != s2) && overflowItem != null) {
            lastTheme = s2;
            overflowItem.flag = s2 ? (overflowItem.flag | 0x40000000)
                    : (overflowItem.flag & 0xbfffffff);
            int size = overflowItem.getPreferredInfo();
            prefWidth = (char) size;
            prefHeight = size >> 16;
        }
        if ((style&1) == 0) {    // 水平显示
            // A horizontal strip is at least DPIAdjust(29) tall, or 5 more than the overflow
            // button when that is 24 or taller. The width of 0 is left to the parent layout.
            return new Dimension(0, prefHeight<UIConstants.DPIAdjust(24) ? UIConstants.DPIAdjust(29) : prefHeight+UIConstants.DPIAdjust(5));
        }
        else {
            return new Dimension(iconSize, iconSize);
        }
    }

    /**
     * 处理标签条的菜单、滚动定时器和按钮选择事件。
     *
     * @param e 触发动作；为鼠标事件时表示显示右键菜单；为连续滚动定时器时表示自动滚动
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        Object src = e != null ? e.getSource() : null;
        // A MouseEvent source opens the context menu. An Object[] source comes from a drop-down
        // menu. Anything else, including a null event, is a scroll step.
        if (src instanceof MouseEvent) {
            MouseEvent me = (MouseEvent) src;
            new ShapeContextMenu(host).showAt(20, (Component) me.getSource(), me.getX(), me.getY());
        }
        else if (src instanceof Object[]) {
            Object[] objs = (Object[]) src;
            // Records whether the drop-down that just acted belongs to the arrow under the
            // pointer, so the press that closes it does not reopen it. The next press clears the
            // record.
            if (objs[2] == this && EBeanUtilities.isLeftButton((MouseEvent) objs[1])) {
                menuOpen = arrowIndex == ((EButtonMenu)objs[0]).order;
            }
        }
        else if ((scrollDirection & scrollFlags)!=0) {  // 应滚动标签
            // A direct call with null steps by one whole tab, and a timer tick steps 5 pixels. For
            // example, with scrollOffset 98 and maxScroll 100 going backward, a tick gives 100,
            // and the next tick changes nothing.
            int delta = e == null ? itemSize : 5;
            delta = scrollOffset+(scrollDirection>1 ? delta : -delta);
            if (delta < 0)
                delta = 0;
            else if (delta > maxScroll)
                delta = maxScroll;
            delta -= scrollOffset;
            if (delta != 0) {
                scrollOffset += delta;
                // While dragging, the dragged tab moves by the same delta so it stays under the
                // pointer. Otherwise layout reruns with measuring set, so the leading component
                // keeps its width.
                if (dragIndex >= 0)
                    scrollTo(dragOffset+delta);
                else {
                    measuring = true;
                    doLayout();
                    repaint();
                    measuring = false;
                }
            }
        }
        else {
            // Scrolling that way is no longer possible, so the direction is cleared and any
            // running timer is stopped.
            scrollDirection = 0;
            if (scrollTimer != null) {
                scrollTimer.stop();
                scrollTimer = null;
            }
        }
    }

    /**
     * 处理鼠标按下、释放、进入和离开事件。
     * 按下标签时开始拖拽或显示工作表菜单；释放鼠标时根据拖拽位置修改标签顺序。
     *
     * @param e 鼠标事件
     */
    @Override
    protected void processMouseEvent(MouseEvent e) {
        // Mouse input is ignored while any modal dialog is open.
        if (host.windowState.modalDialogs != null && host.windowState.modalDialogs.count() > 0)
            return;
        super.processMouseEvent(e);
        ActionInfo ai;
        switch (e.getID()) {
            case MouseEvent.MOUSE_PRESSED:
                ToolTip.startTip(null, null, -1, 0, 0);
                ai = hoverIndex < 0 ? null : (ActionInfo)getItemData(hoverIndex, 1);
                pressedIndex = -1;
                if (EBeanUtilities.isLeftButton(e)) {
                    if (ai != null) {
                        // A press on a close button is only recorded here. The close happens on
                        // release, and only if the release is over the same button.
                        if (activeIndex == hoverIndex) {    // 按下关闭按钮
                            pressedIndex = hoverIndex;
                        }
                        else if ((style&4)>0 && arrowIndex == hoverIndex) {  // 显示浮动菜单
                            if (!menuOpen) {
                                EButtonMenu epm = new EButtonMenu();
                                epm.order = hoverIndex;     // 标签项目的位置
                                epm.setActionListener(this);
                                epm.exFlag |= 0x1008;
                                // The drop-down lists the document's windows: groups 0, 1 and 2
                                // first, then each remaining group in the order its first window
                                // appears. addMenuItems nulls entries as it adds them, so each
                                // window appears once.
                                ActionInfo[] ais = host.getWindowManager().findDocWindows(ai.document, -1, null);
                                for (int i = 0; i < 3; i++)
                                    addMenuItems(ais, i, epm);
                                for (ActionInfo ai2 : ais) {
                                    if (ai2 != null)
                                        addMenuItems(ais, ai2.group, epm);
                                }
                                int extWidth = leadingComponent == null ? 0 : leadingComponent.getWidth() + 2*LayoutMetrics.GAP;
                                // The drop-down opens below for type 0, to the left for type 1,
                                // above for type 2 and to the right otherwise.
                                switch (style&3) {
                                    case 0:
                                        epm.show(this, hoverIndex*itemSize+2+extWidth, getHeight()-1);
                                        break;
                                    case 1:
                                        epm.show(this, -epm.getPopupMenu().getPreferredSize().width, (hoverIndex+1)*itemSize-35);
                                        break;
                                    case 2:
                                        epm.show(this, hoverIndex*itemSize+2+extWidth, 1-epm.getPopupMenu().getPreferredSize().height);
                                        break;
                                    default:
                                        epm.show(this, getWidth(), (hoverIndex+1)*itemSize-35);
                                        break;
                                }
                                // Returning here skips the menuOpen reset at the end of the press
                                // handling.
                                return;
                            }
                        }
                        else if (ai.isMovable()) {
                            dropIndex = dragIndex = hoverIndex;
                            dragOffset = 0;
                            // The anchor includes scrollOffset, so scrolling during the drag does
                            // not change the computed drag distance.
                            dragAnchor = ((style&1)==0 ? e.getX() : e.getY())+scrollOffset;
                        }
                    }
                    else if (scrollDirection > 0) {
                        // A left press on a scroll arrow scrolls by one whole tab.
                        actionPerformed(null);
                    }
                }
                else if (EBeanUtilities.isPopupTrigger(e)) {
                    // Type 20 is used when the pointer is not over a tab, the tab has no document,
                    // or the tab is movable and passes the permission check. A movable tab that
                    // fails the check gets 19. A non-movable tab with a document gets no menu.
                    int type = 0;
                    if (ai != null && ai.document != null) {
                        if (ai.isMovable()) {
                            type = host.permissions.check(ai.document, ai.group, 1043)
                                    ? 20
                                    : 19;
                        }
                    }
                    else {
                        type = 20;
                    }
                    if (type>0)
                        new ShapeContextMenu(host).showAt(type, this, e.getX(), e.getY());
                }
                menuOpen = false;
                break;
            case MouseEvent.MOUSE_RELEASED:
                if (pressedIndex == activeIndex && activeIndex >= 0) { // 点击关闭按钮
                    SheetView sv = (SheetView) host.getActiveView();
                    // If the active view answers TRUE to the first query or non-null to the
                    // second, the close is abandoned.
                    if (sv != null && (sv.invoke(59,null)==Boolean.TRUE
                            || sv.invoke(60,null)!=null))
                        break;
                    pendingEvent = e;
                    pressedIndex = -1;
                    ai = (ActionInfo)getItemData(activeIndex, 1);
                    // In grouped mode a tab that has a document closes the whole document.
                    // Otherwise only that window closes.
                    if ((style&4)>0 && ai.document != null) {
                        host.getWindowManager().closeObject(ai.document, true, false);
                    }
                    else {
                        host.getWindowManager().closeWindow(ai);
                    }
                }
                else if (dragIndex >= 0) {    // 已拖拽标签
                    int n = dropIndex;
                    if (n != dragIndex) {
                        // Removing first and then inserting at dropIndex puts the tab exactly in
                        // slot dropIndex. For example, [A,B,C,D] with drag 0 and drop 2 becomes
                        // [B,C,A,D].
                        items.add(n, items.remove(dragIndex));
                        selectedIndex = n;
                        needsRelayout = true;
                    }
                    dragIndex = -1;
                    // revalidate leads to doLayout, and needsRelayout makes it scroll the moved
                    // tab into view.
                    revalidate();
                    updateHover(e);
                    repaint();
                }
                break;
            case MouseEvent.MOUSE_EXITED:      // 鼠标离开标签位置
                // Enter and exit events are ignored while the left button is held, so a drag keeps
                // its hover state.
                if (EBeanUtilities.isLeftButton(e))
                    break;
                if (dragIndex < 0)  // 非拖拽状态
                    updateHover(null);
                break;
            case MouseEvent.MOUSE_ENTERED:
                if (EBeanUtilities.isLeftButton(e))
                    break;
                if (dragIndex < 0)  // 非拖拽状态
                    updateHover(e);
                break;
        }
    }

    /**
     * Mutates the caller's array: hidden windows are dropped without an item, and windows of the
     * given group are added and then nulled. Repeated calls therefore never duplicate an item.
     */
    private void addMenuItems(ActionInfo[] ais, int group, EButtonMenu menu) {
        int n = ais.length;
        for (int i = 0; i < n; i++) {
            ActionInfo ai = ais[i];
            if (ai != null) {
                if (ai.hidden)
                    ais[i] = null;
                else if (ai.group == group) {
                    ais[i] = null;
                    EMenuItem item = EMenuItem.create(ai.getTitle(), ai.getFrameIcon(), 16, 0);
                    item.setEnabled(true);
                    item.addActionListener(ai);
                    // The focused window's item is shown as selected, and each item sends its
                    // action to its own window entry.
                    if (ai == host.getWindowManager().getFocusedWindow())
                        item.setSelected(true);
                    menu.add(item);
                }
            }
        }
    }

    private void startScroll(int dir) {
        scrollDirection = dir;
        // The timer starts only during a drag and only when none is running. The constructor delay
        // of 100 ms is the first tick, and setDelay makes later ticks every 20 ms.
        if (dir != 0 && scrollTimer == null && dragIndex >= 0) {    // 启动连续滚动
            scrollTimer = new Timer(dragIndex < 0 ? 500 : 100, this);
            scrollTimer.setDelay(20);
            scrollTimer.start();
        }
    }

    private void scrollTo(int moreOffset) {
        dragOffset = moreOffset;    // 正在拖拽标签，改变实时位置
        // Rounds the drag distance to the nearest slot, away from zero. With itemSize 100 and
        // dragIndex 2, an offset of 160 gives 4, -40 gives 2, and -60 gives 1. The result is
        // clamped to the first and last tab.
        moreOffset += dragOffset < 0 ? -itemSize/2 : itemSize/2;
        int index = dragIndex+moreOffset/itemSize;
        if (index < 0)
            index = 0;
        else if (index >= labels.length)
            index = labels.length-1;
        dropIndex = index;
        doLayout();
        repaint();
    }

    /**
     * 处理标签拖拽和鼠标悬停位置更新。
     *
     * @param e 鼠标移动事件
     */
    @Override
    protected void processMouseMotionEvent(MouseEvent e) {
        if (dragIndex >= 0   // 已拖拽标签
                && e.getID() == MouseEvent.MOUSE_DRAGGED) {
            int n = (style&1) == 0 ? e.getX() : e.getY();
            // Holding a dragged tab over a shown scroll button starts continuous scrolling that
            // way. Moving elsewhere clears the direction so the timer stops on its next tick.
            if ((scrollFlags&SCROLL_FORWARD)!=0 && n < scrollButtonSize) {     // 标签可向前滚动
                startScroll(SCROLL_FORWARD);
            }
            else if ((scrollFlags&SCROLL_BACKWARD)!=0 && n >= trackLength-scrollButtonSize) {   // 标签可向后滚动
                startScroll(SCROLL_BACKWARD);
            }
            else {
                scrollDirection = 0;
            }
            // Converts the pointer to track coordinates and subtracts the anchor, which gives the
            // drag distance from the press.
            scrollTo(n+scrollOffset-dragAnchor);
        }
        else {
            // Any motion that is not a drag of a started tab cancels the drag state.
            dragIndex = -1;
            updateHover(e);
        }
        super.processMouseMotionEvent(e);
    }

    private void updateHover(MouseEvent e) {
        int count = labels == null ? 0 : labels.length;
        int extWidth = leadingComponent == null ? 0 : leadingComponent.getWidth() + 2*LayoutMetrics.GAP;
        // A null event gives -1 coordinates, which fail every hit test and clear hover, close and
        // arrow state.
        int x = e == null ? -1 : e.getX()-extWidth;
        int y = e == null ? -1 : e.getY();
        int index = -1;
        int aIdx = -1;      // 关闭按钮所在标签
        int arrIdx = -1;    // 箭头所在标签
        int x2 = (style&1) == 0 ? x : y;
        int y2 = (style&1) == 0 ? y : x;
        int totalSize = trackLength;
        if (count > 0 && x >= 0 && y >= 0 && x < getWidth()
                && y < getHeight() && x2 >= ((scrollFlags&SCROLL_FORWARD)!=0 ? scrollButtonSize : 0)     // 选择第1个标签
        && x2 < totalSize-((scrollFlags&SCROLL_BACKWARD)!=0 ? scrollButtonSize : 0)) {   // 选择最后标签
            // Subtracting the slot end leaves a negative distance from the end of the tab. With
            // itemSize 100 and arrowGap 14, position 190 gives -10, which is the close button,
            // while 175 gives -25, which is the arrow when grouping is on.
            int pos = x2 + scrollOffset;
            index = pos/itemSize;
            pos -= (index+1)*itemSize;
            if (pos > -arrowGap)
                aIdx = index;
            else if ((style&4)!=0 && pos > -arrowGap*2)
                arrIdx = index;
        }
        if (index >= count) {
            arrIdx = -1;
            index = -1;
        }
        else if (arrIdx >= 0 && getItemData(arrIdx, 4) == null) {  // 无箭头
            arrIdx = -1;
        }
        // The tooltip gets the item description only when the pointer has moved onto a different
        // tab. Otherwise null is passed.
        ToolTip.startTip(this, index < 0 || index == hoverIndex ? null : getItemData(index, 2),
                index >= 0 && index == hoverIndex ? -4 : -3, x, y);
        int scrollDir = 0;
        // When the pointer is not over a tab but is over a shown scroll button, that button's
        // direction is chosen.
        if (index < 0) {    // 不在标签项上
            if ((scrollFlags&SCROLL_FORWARD)!=0 && x2 > 0 && x2 < scrollButtonSize)
                scrollDir = SCROLL_FORWARD;
            if ((scrollFlags&SCROLL_BACKWARD)!=0 && x2 < totalSize && x2 >= totalSize-scrollButtonSize)
                scrollDir = SCROLL_BACKWARD;
            if (scrollDir != 0)
                y2 -= totalSize;
        }
        // State changes and repaints happen only when one of the four tracked values changed, so
        // plain moves inside one zone cost nothing.
        if (index != hoverIndex || activeIndex != aIdx
                || arrIdx != arrowIndex || scrollDir != scrollDirection) {	// hoverIndex改变了
            startScroll(scrollDir);
            hoverIndex = index;
            updateShortcut();
            if (host == null || host.getWindowList().focusOwner == null)
                activeIndex = aIdx;
            arrowIndex = arrIdx;
            repaint();
        }
    }

    @Override
    public void onNotify(int flag, Object p) {
        // The notifier registered in addImpl triggers a relayout and repaint, but only while the
        // strip is enabled.
        if (flag == 2 && style >= 0) {
            revalidate();
            repaint();
        }
    }

    /**
     * 将标签条自身或普通组件添加到此组件中。
     * 组件为标签条自身时，index 的低字节为 2 表示设置标签条样式（样式位于 index 的高位），
     * 为 -3 表示更新标签项目；此时 constraints 为 Integer 时切换是否按文档分组。
     *
     * @param comp 要添加的组件
     * @param constraints 添加约束或分组开关
     * @param index 子组件的添加位置或标签条命令
     */
    @Override
    protected void addImpl(Component comp, Object constraints, int index) {
        // A null component only repaints when index is 1. Any other null request is ignored.
        if (comp == null) {
            if (index == 1)
                repaint();
            return;
        }
        if (comp != this) {     // 添加外部组件
            super.addImpl(comp, constraints, index);
            return;
        }
        // The low byte is read as signed. An index of -3 has the low byte 0xFD, which casts back
        // to -3.
        byte unit = (byte)index;
        if (unit == 2) {
            // The arithmetic shift keeps the sign, so 258, which is (1<<8)|2, gives type 1.
            int type = index >> 8;
            if (items != null) {
                int type2 = style;
                // A style request keeps the current grouping bit and changes only orientation. An
                // identical result returns without doing anything.
                type |= type2&4;
                if (type == type2)  // 效果不变，无需处理
                    return;
                needsRelayout = true;
                host.docSettings.setValue(0, 3, 21, type);
            }
            style = type;
            // Registers for notifications under a code derived from the orientation, which
            // onNotify then handles.
            host.menuStates.setSelected(829, type >= 0);
            host.notifiers.register(4,
                    (type&3)*5+1, this);    // 注册通知监听器
        }
        else if (unit == -3) {	// 更新标签项目
            boolean flipped = false;
            TabManager tabManager = host.tabManager;
            if (tabManager != null) { // 标签源切换
                // On a source switch, the current items and selection are saved under the old id,
                // and the saved state for the new id is loaded. An empty list is used when nothing
                // was saved.
                int lastId = sourceId;
                sourceId = host.currentSourceId;
                if (sourceId != lastId)  {       // 不同
                    flipped = true;
                    if (lastId >= -1)
                        tabManager.invokeEntry(lastId, TabStrip.class, new Object[]{items, selectedIndex});  // 保存上次
                    Object[] data = (Object[])tabManager.invokeEntry(sourceId, TabStrip.class, host);
                    if (data != null) {
                        items = (ArrayList)data[0];
                        selectedIndex = (Integer)data[1];
                    }
                    else {
                        items = new ArrayList();
                    }
                }
            }
            // The pending event is taken once here, so it is replayed at most once.
            MouseEvent e = pendingEvent;  // 存储更新标签时影响布局的事件
            pendingEvent = null;
            ArrayList list = items;
            int tmp = style;
            // An Integer constraint of 0 turns grouping off and any other value turns it on. An
            // actual change is stored, and the list is cleared so it is rebuilt in the new form.
            if (constraints instanceof Integer) {
                tmp = ((Integer)constraints).intValue() == 0 ? tmp&~4 : tmp|4;    // 切换是否按文档分组
                if (tmp == style)   // 没改变
                    return;
                style = tmp;
                host.docSettings.setValue(0, 3, 21, style);    // 存储
                list.clear();
            }
            Object selectedObj = null;
            boolean grouped = (tmp&4)!=0;    // 按文档分组
            synchronized (host) {
                ActionInfo[] all = host.getWindowManager().windows;    // 测试标签项目有效性
                int n = all.length;
                int i = n;
                // Mark and sweep: every window is marked first, existing entries clear the marks
                // of windows they still cover, and windows still marked afterwards are new tabs.
                while (i-- > 0)
                    all[i].flags |= 0x10000000; // 假定标签项目无效
                i = list.size();
                // Walking backward keeps removals from shifting entries that have not been visited
                // yet.
                while (i-- > 0 ) {
                    if (grouped) {  // 按文档分组
                        Object[] thisItems = (Object[]) items.get(i);
                        Object obj = thisItems[0];
                        int count = 0;
                        for (int j = 0; j < n; j++) {
                            ActionInfo aItem = all[j];
                            if (obj != aItem.document || !aItem.isTab())
                                continue;
                            aItem.flags &= ~0x10000000;   // 标签项目有效
                            if (aItem.hidden)
                                continue;
                            // The group's representative is its first visible tab window. The
                            // count is stored only above one, which is what the drop arrow tests.
                            if (count++ == 0)
                                thisItems[2] = aItem;
                            if (i == selectedIndex)
                                selectedObj = obj != null ? obj : aItem;
                        }
                        if (count == 0) {   // 项目无效
                            flipped = true;
                            list.remove(i);
                        }
                        else {
                            thisItems[1] = count > 1 ? Integer.valueOf(count) : null;
                        }
                    }
                    else {
                        ActionInfo aItem = (ActionInfo) items.get(i);
                        // An ungrouped entry survives only if its window is still in the window
                        // list and not hidden. Otherwise it is removed and the list counts as
                        // changed.
                        if ((aItem.flags & 0x10000000) != 0) {    // 仍存在
                            aItem.flags &= ~0x10000000;
                            if (!aItem.hidden) {
                                if (i == selectedIndex)
                                    selectedObj = aItem;
                                continue;
                            }
                        }
                        flipped = true;
                        list.remove(i);    // 删除标签项目
                    }
                }
                i = n;
                while (i-- > 0) {   // 加入新的标签项目
                    ActionInfo aItem = all[i];
                    if (!aItem.isTab()
                            || (aItem.flags & 0x10000000) == 0)
                            continue;
                    aItem.flags &= ~0x10000000;
                    if (aItem.hidden)
                        continue;
                    flipped = true;
                    Document2 key = aItem.document;
                    Object obj = aItem;
                    if (grouped) {
                        obj = new Object[3];
                        int count = 1;
                        // A new grouped entry absorbs every earlier window of the same document,
                        // so later iterations skip them. The representative becomes the
                        // lowest-index visible one.
                        for (int j = i; j-- > 0;) {
                            ActionInfo item2 = all[j];
                            if (item2.document == key) {
                                item2.flags &= ~0x10000000;
                                if (item2.hidden)
                                    continue;
                                aItem = item2;
                                count++;
                            }
                        }
                        ((Object[])obj)[0] = key;
                        ((Object[])obj)[2] = aItem;
                        if (count > 1)
                            ((Object[])obj)[1] = count;
                    }
                    // Windows without a document go to the front and the rest are appended.
                    int insertAt = key == null ? 0 : list.size();
                    list.add(insertAt, obj);
                }
            }
            ActionInfo aItem = host.getWindowManager().activeWindow;
            Object obj = aItem;
            if (grouped && aItem != null && aItem.document!=null)
                obj = aItem.document;
            // The selection target is the active window, or its document when grouped. A changed
            // target asks layout to reveal it, and an unchanged target with no list change returns
            // without relayout.
            if (selectedObj != obj)
                needsRelayout = true;
            else if (!flipped)
                return;
            int type = aItem == null ? host.defaultGroup : aItem.group;
            selectedIndex = -1;
            int size = list.size();
            if (size == 0) {
                hoverIndex = -1;
                labels = null;
                updateShortcut();
            }
            else {
                Object[] thisItems;
                if (grouped) {    // 按文档分组
                    int i = size;
                    // The backward search ends with -1 when nothing matches. For example, with
                    // size 3 and a match at index 1, it checks index 2, then 1, and selects 1.
                    do {
                        if (i-- <= 0)
                            break;
                        thisItems = (Object[]) list.get(i);
                    } while (thisItems[0] != obj && thisItems[2] != obj);
                    selectedIndex = i;
                }
                else {
                    for (int i=size; i-->0;) {  // 查找选中标签
                        if (list.get(i) == obj) {
                            selectedIndex = i;
                            break;
                        }
                    }
                }
            }
            // Layout runs before the pending event is replayed, so hover is computed against the
            // new slots.
            doLayout();
            if (e != null)
                updateHover(e);
            repaint();
        }
    }

    /**
     * 返回标签条样式。
     *
     * @return 标签条样式，低两位为方向，第3位表示按文档分组
     */
    public int getStyle() {
        return style;
    }

    /**
     * 设置标签条最前面显示的组件，替换原有组件。
     *
     * @param meun 标签条最前面显示的组件
     */
    public void setLeadingComponent(OverflowMenuPanel meun) {
        if (leadingComponent != null){
            remove(leadingComponent);
        }
        leadingComponent = meun;
        // add passes the panel through addImpl, which hands any component other than this to the
        // superclass.
        add(meun);
    }

    private Object getItemData(int index, int type) {
        Object data = items.get(index);
        // Grouped entries with a document take their title and description from the document,
        // their icon from the representative window, and the window count as the arrow. Grouped
        // entries with no document fall through and are treated like a single window.
        if (data instanceof Object[]) {
            Object[] objs = (Object[]) data;
            Document2 key = (Document2)objs[0];
            data = objs[2];
            if (key != null) {      // 同组的相同文档
                switch (type) {
                    case 0:     // 标题
                        return key.getTitle();
                    case 1:     // 标签项
                        return data;
                    case 2:     // 标签描述
                        return key.getDescription();
                    case 3:     // 图标
                        return objs[1] == null ? ((ActionInfo)data).getFrameIcon() : ((ActionInfo)data).getFrameIcon();
                    case 4:     // 箭头
                        return objs[1];
                }
                return null;
            }
        }
        ActionInfo ai = (ActionInfo)data;
        switch (type) {
            case 0:     // 标题
                // When the host mode is negative and the window has alternate titles, the third
                // title is shown.
                return host.getMode() < 0 && ai.titles != null ? ai.titles[2] : ai.getTitle();
            case 1:     // 标签项
                return ai;
            case 2:     // 描述
                return ai.getOwner() == null ? ai.getTitle() : ai.getOwner().getDescription();
            case 3:     // 图标
                return ai.getFrameIcon();
        }
        return null;
    }

    private void updateShortcut() {
        boolean shortcut = hoverIndex >= 0;
        // Registration changes only when hovering starts or ends, with 0 passed on start and -1 on
        // end.
        if (shortcut != shortcutActive) {
            shortcutActive = shortcut;
            EShortcut.registerEvent(shortcut ? 0 : -1, this);
        }
    }

    @Override
    public boolean contains(int x, int y) {
        // The leading component is tested before the editor check, so it stays reachable while the
        // rest of the strip ignores the pointer.
        if (leadingComponent != null && leadingComponent.contains(x, y))
            return true;

        // 子图表编辑器显示时不响应标签条上的位置
        if (host.getAttribute("subChartEditor") != null) {
            return false;
        }

        return super.contains(x, y);
    }
}
