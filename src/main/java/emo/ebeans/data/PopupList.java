/*
 * Stacks menu items and menu groups vertically in a panel and, when they do not fit, scrolls them
 * under a scroll bar it draws itself. Each row's size is packed into one int, with height in the
 * high 16 bits and width in the low 16. initializeSizes caches these sizes and remeasures them for
 * a given width. getPreferredInfo sums them, and adjust weighs the total against the available
 * space to pick the scroll mode and a height cut on whole rows. start is the shared scroll offset:
 * scroll clamps and sets it, doLayout shifts children up by it, and paintComponent derives the
 * thumb from it.
 */
package emo.ebeans.data;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EMenuItem;
import emo.ebeans.EPanel;
import emo.ebeans.UI2019;
import emo.ebeans.UIConstants;
import emo.ebeans.mt.GestureEvent;
import emo.ebeans.mt.IProcessGesture;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import javax.swing.Timer;

/**
 * 通用的图形弹出列表，支持竖向滚动条。
 */
public class PopupList extends EPanel implements ActionListener, IProcessGesture {
    /** 菜单配置参数 */
    private MenuData data;
    /** 子控件对象数组 */
    private Object[] elements;
    /** 子控件尺寸数组，高16位为高度，低16位为宽度 */
    private int[] sizes;

    /** 滚动条类型：>0 显示滚动条，<0 不显示，0 待定 */
    private int scrollType;

    /** 限制的显示高度，>0 时作为首选高度 */
    private int limitHeight;
    /** 当前滚动偏移的像素数 */
    private int start;
    /** 子控件布局的总高度 */
    private int layoutHeight;
    /** 滚动条滑块位置和大小 */
    private int thumbY, thumbHeight;
    /** 鼠标悬浮位置：0 无，1 上箭头，2 下箭头，3 滑块，4 滚动槽 */
    private int rollover;
    /** 按下的位置（取值同 rollover）和按下时的 y 坐标 */
    private int pressed, pressedY;
    /** 按下时的滑块位置，用于拖拽 */
    private int pressedThumbY;

    /** 缓存 getPreferredInfo 的值 */
    private int preferredInfo;

    /** 按住箭头时持续滚动的计时器 */
    private Timer scrollTimer;
    /** 可记录最近使用项的菜单数据 */
    private MenuData parent;

    /** 滚动条宽度和箭头高度 */
    private int SCROLL_SIZE = UIConstants.DPIAdjust(19), ARROW_SIZE = UIConstants.DPIAdjust(12);

    /**
     * @param _parent 为 MenuData 且支持最近使用记录时作为 parent
     * @param scrollType 滚动条类型
     */
    public PopupList(Object _parent, int scrollType) {
        // processRecentCompose(1, -1) works as a probe: only a MenuData for which it returns
        // non-null becomes parent, which later replaces data and receives item ids in
        // actionPerformed.
        if (_parent instanceof MenuData && ((MenuData) _parent).processRecentCompose(1, -1) != null) {
            parent = (MenuData) _parent;
        }
        // elements stays unset here, so initializeSizes later takes the children already added to
        // the panel.
        this.scrollType = scrollType;
    }

    public PopupList(MenuData menuData, Object[] elements) {
        // data is set before initializeSizes, so the group-item step there that needs data == null
        // does not run for this list.
        data = menuData;
        initializeSizes(elements, 0);
    }

    /**
     * 根据可用空间计算首选大小和滚动条类型
     *
     * @param info 低32位为最大宽度，高32位为需从可用高度中扣除的值
     * @param hPref 可用高度，取与 wRef 中较大者
     * @param wRef 可用高度，取与 hPref 中较大者
     */
    public void adjust(long info, int hPref, int wRef) {
        // Only the low 8 bits of scrollType are kept, so the 256 or -256 stored by an earlier call
        // reads back as 0 and the mode is decided again; e.g. (byte)256 == 0.
        int maxHeight = (int)info, type = (byte)scrollType;
        // Clearing the cache makes getPreferredInfo measure the rows again instead of returning
        // the height cut stored by the last call.
        preferredInfo = 0;
        start = 0;

        int prefSize = getPreferredInfo(0, type);
        // With a fixed preferred size only the mode is settled: a bar is chosen when the fixed
        // height is below the content height.
        if (isPreferredSizeSet()) {
            Dimension prefs;
            prefs = super.getPreferredSize();
            if (type == 0)
                type = prefs.height < prefSize >> 16 ? 1 : -1;
            scrollType = type;
            return;
        }
        // dy is the larger of the two heights less the high half of info; offset is what remains
        // after the content height, negative on overflow. Example: 400 and 300 with 50 deducted
        // give dy 350; content 380 tall gives offset -30.
        int dy = (hPref > wRef ? hPref : wRef) - (int)(info >> 32), offset = dy - (prefSize >> 16);

        int wPref = (short)prefSize;
        // Content narrower than the maximum width is measured again at that width (less the bar if
        // one is forced), and offset shifts by the height change; e.g. offset -30 with height 380
        // falling to 360 gives -10.
        if (wPref < maxHeight) {
            /** 缩减结果 */
            int info2 = getPreferredInfo(maxHeight - (type > 0 ? SCROLL_SIZE : 0), type);
            offset += (prefSize >> 16) - (info2 >> 16);
            prefSize = info2;

            // Still undecided and overflowing: the width to use with a bar is the maximum less the
            // bar, but never narrower than the content.
            if (type == 0 && offset < 0) {
                wPref = maxHeight - SCROLL_SIZE;
                if (wPref < (short)prefSize)
                    wPref = (short)prefSize;
            }
        }

        if (type >= 0) {
            if (offset < 0) {
                if (type == 0) {
                    // 256 counts as a bar for layout and painting but reads as undecided at the
                    // next adjust; remeasuring with it adds SCROLL_SIZE to the width.
                    type = 256;
                    int info2 = getPreferredInfo(wPref, type);
                    offset += (prefSize >> 16) - (info2 >> 16);
                    prefSize = info2;
                }
                // h is the usable height, and rows are taken whole while they fit. If even the
                // first row does not fit, or the overflowing row is a MenuGroup, the full h is
                // used instead. Example: h 100 with four 30-pixel items gives 90.
                int h = (prefSize >> 16) + offset, w = 0, length = sizes.length;

                /** 高度不足时按整行截取可显示的高度 */
                for (int i = 0; i < length; i++) {
                    int h2 = sizes[i] >> 16;
                    if (w + h2 <= h)
                        w += h2;
                    else {
                        if (w == 0 || elements[i] instanceof MenuGroup)
                            w = h;
                        break;
                    }
                }
                // Caching the truncated height lets getPreferredSize return it, since
                // getPreferredInfo(0, ...) keeps a nonzero cache.
                preferredInfo = (short)prefSize | w << 16;
            } else if (type == 0)
                type = -256;
        }
        scrollType = type;
    }

    /**
     * 滚动使指定控件可见
     */
    public void ensureVisible(Component item) {
        // y sums item's offsets up to this panel; doLayout already subtracts start, so y is
        // relative to the visible top.
        int y = 0;
        for (Component p = item; p != null && p != this; p = p.getParent())
            y += p.getY();
        int offset = getHeight(), start = this.start;
        if (y < 0) {
            Component p = item.getParent();
            // If the item lies in a direct child that is cut off at the top and shorter than the
            // view, scroll to that child's top so all of it shows.
            if (p != this && p.getParent() == this && p.getY() < 0 && p.getHeight() < offset)
                y = p.getY();
            start += y;
        } else {
            // offset becomes how far the item's bottom passes the view's bottom; e.g. view 200,
            // item at y 190 and 20 tall gives 10. start is not clamped here.
            if ((offset = y + (item.getHeight() - offset)) > 0) {
                start += offset;
            }
        }
        if (start != this.start) {
            this.start = start;

            revalidate();
            repaint();
        }
    }

    /**
     * 初始化子控件及其尺寸
     * @param _elements 子控件数组，为 null 时使用已有的子控件
     * @param _viewH 布局宽度，为 0 且已初始化时不再计算
     */
    private void initializeSizes(Object[] _elements, int _viewH) {
        int[] sizes = this.sizes;
        // Runs on first use or when a width is given, so groups relay at it; a later call with 0
        // keeps the cached sizes.
        if (sizes == null || _viewH != 0) {
            if (_elements == null && (_elements = elements) == null && (_elements = getComponents()) == null)
                _elements = new Object[0];

            int length = _elements.length, viewHeight = _viewH;
            int[] oldSizes = sizes;
            Object obj;
            if (sizes == null) {
                this.sizes = sizes = new int[length];
                this.elements = _elements;

                // These masks make Swing deliver mouse, motion and wheel events to the process
                // methods below even with no listeners attached.
                enableEvents(MouseEvent.MOUSE_EVENT_MASK | MouseEvent.MOUSE_MOTION_EVENT_MASK
                        | MouseEvent.MOUSE_WHEEL_EVENT_MASK);
            }

            for (int i = 0; i < length; i++) {
                obj = _elements[i];
                if (obj instanceof EMenuItem) {
                    // 仅在首次初始化时添加菜单项
                    if (oldSizes == null) {
                        EMenuItem item = (EMenuItem)obj;
                        int itemInfo = item.getPreferredInfo();
                        // Only a positive packed size is added; other items keep size 0, which
                        // layout and the row sums skip.
                        if (itemInfo > 0) {
                            sizes[i] = itemInfo;
                            add(item);
                        }
                    }
                } else if (obj instanceof MenuGroup) {
                    MenuGroup group = (MenuGroup)obj;
                    // A group is measured again only when no width is given or its cached width
                    // differs from the requested one.
                    if (viewHeight == 0 || viewHeight != (short)sizes[i])
                        sizes[i] = group.getLayoutSize(viewHeight, false);

                    // This runs only until data is set from parent at the end of the first pass,
                    // so group items get setProperty(-2, this) once.
                    if (parent != null && data == null) {
                        Component items[] = group.getComponents();
                        for (int j = items.length; j-- > 0;)
                            if (items[j] instanceof EMenuItem)
                                ((EMenuItem)items[j]).setProperty(-2, this);
                    }
                }
            }
            if (parent != null)
                data = parent;
        }
    }

    /** 计算并返回首选大小，低16位为宽度，高16位为高度 */
    private int getPreferredInfo(int wPreferred, int scrollType2) {
        int preferredInfo = this.preferredInfo, wReal = 0;
        int preferredSizes[];

        // The cache is bypassed when it is empty or a specific width is asked for, which also
        // relays groups at that width.
        if (preferredInfo == 0 || wPreferred > 0) {
            initializeSizes(null, wPreferred);
            MenuData menuData = data;

            int groupH, childH, visibleH = 0, visibleH2 = 0, count = 0, length = (preferredSizes = sizes).length,
                    visibleChildren = menuData != null ? menuData.getValue('\6') : 0;
            for (int i = 0; i < length; i++) {
                if (wReal < (short)(groupH = preferredSizes[i]))
                    wReal = (short)groupH;
                if ((childH = groupH >> 16) > 0) {
                    visibleH += childH;
                    if (visibleChildren > 0 && count++ < visibleChildren)
                        visibleH2 = visibleH;
                }
            }

            // A cap below the row count forces a bar and a capped height; e.g. ten 20-pixel rows
            // capped at 6 give visibleH 200 and limitHeight 120. A cap covering every row is
            // dropped.
            if (visibleH2 > 0) {
                if (visibleH == visibleH2)
                    visibleH2 = 0;
                else
                    scrollType2 = 1;
            }
            limitHeight = visibleH2;

            // 有子控件比最大宽度窄时，按最大宽度重新计算
            if (wPreferred == 0 && wReal > 0) {
                int rChild, rH;
                // Scanning back from the last row for one that is positive and narrower than the
                // widest; if one is found, everything is measured again at the widest width.
                for (rH = preferredSizes.length; rH-- > 0;) {
                    if ((rChild = preferredSizes[rH]) > 0 && wReal > (short)rChild)
                        break;
                }
                if (rH >= 0) {
                    preferredInfo = getPreferredInfo(wReal, scrollType2);
                } else {
                    // By operator precedence this packs (width + bar) | height << 16.
                    preferredInfo = wReal + (scrollType2 > 0 ? SCROLL_SIZE : 0) | visibleH << 16;
                }
            } else {
                preferredInfo = wReal + (scrollType2 > 0 ? SCROLL_SIZE : 0) | visibleH << 16;
            }
            this.preferredInfo = preferredInfo;
        }
        return preferredInfo;
    }

    /**
     * Width comes from the low 16 bits; a set limitHeight replaces the content height so only the
     * capped rows show.
     */
    @Override
    public Dimension getPreferredSize() {
        if (isPreferredSizeSet()) {
            return super.getPreferredSize();
        } else {
            int preferredInfo = getPreferredInfo(0, scrollType);

            return new Dimension((short)preferredInfo, limitHeight > 0 ? limitHeight : preferredInfo >> 16);
        }
    }

    /** 按 start 偏移纵向排列所有子控件，并记录总高度 */
    @Override
    public void doLayout() {
        // Every child gets the panel width less the bar, stacked with start subtracted, so rows
        // above the view get negative y; zero-height rows are skipped.
        int wReal = 0, hReal = 0, w = getWidth() - (scrollType > 0 ? SCROLL_SIZE - 1 : 0), i = 0, length = sizes.length,
                h;
        Object obj;
        for (; i < length; i++) {
            if ((h = sizes[i] >> 16) > 0) {
                obj = elements[i];
                ((Component)obj).setBounds(wReal, hReal - start, w, h);
                hReal += h;
            }
        }

        layoutHeight = hReal;
    }

    @Override
    public void paintComponent(Graphics g) {
        if (scrollType > 0) {
            int w = getWidth(), visibleHeight = getHeight();

            boolean enabled = layoutHeight > visibleHeight;
            // Hover tracking in checkMouse stays off until a bar has been painted here and
            // thumbHeight set.
            thumbHeight = 0;

            int minSize = visibleHeight - (ARROW_SIZE * 2 + 1);

            //drawScrollBar
            int size = visibleHeight * minSize / layoutHeight;
            if (size < 20)
                size = 20;
            thumbHeight = size;
            thumbY = start * (minSize - size) / (layoutHeight - visibleHeight) + ARROW_SIZE;

            UI2019 ui = UI2019.get(g, true);
            float left = w - SCROLL_SIZE + 1;

            ui.rect(left, 0, SCROLL_SIZE - 1, visibleHeight, UIConstants.DPIAdjust(6), 13,
                    UIConstants.C2022_MENUSCROLLBAR_NORMAL, 0);
            ui.arrow(left, 0, SCROLL_SIZE, ARROW_SIZE, 1, UIConstants.DPIAdjust(2.5F), enabled
                            ? pressed == 1 ? UIConstants.C2019_TPLIST_PRESSED_ARROW
                                    : rollover == 1 ? UIConstants.C2022_ARROW_ROLLOVER
                                            : UIConstants.C2022_SCROLLBAR_ARROW_NORMAL
                            : Color.white);
            ui.arrow(left, visibleHeight - ARROW_SIZE, SCROLL_SIZE, ARROW_SIZE, 0, UIConstants.DPIAdjust(2.5F), enabled
                            ? pressed == 2 ? UIConstants.C2019_TPLIST_PRESSED_ARROW
                                    : rollover == 2 ? UIConstants.C2022_ARROW_ROLLOVER
                                            : UIConstants.C2022_SCROLLBAR_ARROW_NORMAL
                            : Color.white);
            ui.thumb(left + UIConstants.DPIAdjust(3.0F), thumbY, SCROLL_SIZE - UIConstants.DPIAdjust(6.0F), size,
                    enabled, pressed == 3, rollover == 3, false);
        }
    }

    @Override
    protected void processMouseEvent(MouseEvent e) {
        switch (e.getID()) {
        case MouseEvent.MOUSE_PRESSED:
            if (EBeanUtilities.isLeftButton(e)) {
                checkMouse(e);
                // pressed keeps the zone under the cursor; a press off the bar yields 0 and does
                // nothing.
                if ((pressed = rollover) > 0) {
                    if (rollover <= 2) {
                        // An arrow press scrolls a fifth of the view at once; only if that moved
                        // does a timer repeat it, first after 500 ms and then every 20 ms.
                        if (scroll(0, 0)) {
                            if (scrollTimer == null) {
                                scrollTimer = new Timer(500, this);
                                scrollTimer.setDelay(20);
                            } else
                                scrollTimer.stop();
                            scrollTimer.start();
                        }
                    } else {
                        int y = e.getY();
                        if (rollover == 3) {
                            pressedY = y;
                            pressedThumbY = thumbY;
                        } else
                            scroll((y < thumbY ? -1 : 1) * getHeight(), 0);
                    }
                    repaint();
                }
            }
            break;
        case MouseEvent.MOUSE_RELEASED:
            // Clearing pressed ends auto-repeat: the next tick scrolls by 0, scroll returns false
            // and actionPerformed stops the timer.
            pressed = 0;
            repaint();
            break;
        case MouseEvent.MOUSE_ENTERED:
            checkMouse(e);
            break;
        case MouseEvent.MOUSE_EXITED:
            checkMouse(null);
            break;
        }

        super.processMouseEvent(e);
    }

    @Override
    protected void processMouseMotionEvent(MouseEvent e) {
        if (e.getID() == MouseEvent.MOUSE_MOVED)
            checkMouse(e);
        else if (pressed == 3) {
            // delta is the dragged thumb top within the track, mapped back to start by inverting
            // the thumbY formula; scroll clamps it.
            int delta = pressedThumbY + e.getY() - pressedY - ARROW_SIZE, visibleHeight = getHeight(),
                    start2 = (layoutHeight - visibleHeight) * delta / (visibleHeight - (ARROW_SIZE * 2 + 1 + thumbHeight));
            if (start != start2) {
                scroll(start2 - start, 0);
            }
        }

        super.processMouseMotionEvent(e);
    }

    @Override
    protected void processMouseWheelEvent(MouseWheelEvent e) {
        // Wheel events are not passed on to super. The step is rotation times amount times a fifth
        // of the view, e.g. 1*3*200/5 = 120 pixels.
        if (layoutHeight > getHeight()) {
            scroll(0, e.getWheelRotation() * e.getScrollAmount());
        }
    }

    /** 把触摸手势转换为鼠标事件处理 */
    @Override
    public void processGestureEvent(GestureEvent event) {
        // Ids 4098, 4099 and 4100 become a drag, a left press and a release at the gesture point;
        // other ids are ignored.
        switch (event.getID()) {
        case 4098: // 拖动
            processMouseMotionEvent(new MouseEvent(this, MouseEvent.MOUSE_DRAGGED, System.currentTimeMillis(),
                    InputEvent.BUTTON1_MASK, event.getX(), event.getY(), 0, false));
            break;
        case 4099: // 按下
            processMouseEvent(new MouseEvent(this, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                    InputEvent.BUTTON1_MASK, event.getX(), event.getY(), 0, false));
            break;
        case 4100: // 抬起
            processMouseEvent(new MouseEvent(this, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0,
                    event.getX(), event.getY(), 0, false));
            break;
        default:
            break;
        }
    }

    /**
     * 滚动列表
     * @param _height 滚动的像素数，为0时按下箭头或滚轮则滚动五分之一屏
     * @param wheelAmount 滚轮滚动量，非0时直接滚动
     * @return 是否可以滚动
     */
    public boolean scroll(int _height, int wheelAmount) {
        int start2 = start, pressed2 = pressed, height = getHeight();
        // A zero step with an arrow held or a wheel amount becomes a fifth of the view per unit,
        // negative for the up arrow.
        if (_height == 0 && (pressed2 == 1 || pressed2 == 2 || wheelAmount != 0)) {
            _height = (wheelAmount != 0 ? wheelAmount : pressed2 == 1 ? -1 : 1) * height / 5;
        }
        start2 += _height;
        if (start2 < 0)
            start2 = 0;
        else if (start2 > layoutHeight - height)
            start2 = layoutHeight - height;

        if (start2 != start) {
            // The move applies only while dragging the thumb, using the wheel, or with the cursor
            // still on the pressed zone. Once the cursor leaves a held arrow, the call still
            // returns true, so the timer keeps running but scrolling pauses.
            if (pressed2 == 3 || pressed2 == rollover || wheelAmount != 0) {
                start = start2;

                revalidate();
                repaint();
            }
            return true;
        } else
            return false;
    }

    /** 根据鼠标位置更新悬浮区域，e 为 null 表示鼠标离开 */
    private void checkMouse(MouseEvent e) {
        if (thumbHeight <= 0) {
            rollover = 0;
            return;
        }

        // w is the distance from the right edge, and only points within SCROLL_SIZE - 2 of it
        // count as the bar. Zones are 1 for the top arrow, 2 for the bottom arrow, 3 for the thumb
        // and 4 for the track.
        int w = e == null ? -1 : getWidth() - e.getX(), h = e == null ? -1 : e.getY();
        if (w >= 0 && h >= 0 && w < SCROLL_SIZE - 2) {
            int visibleHeight = getHeight();
            if (h < visibleHeight) {
                h = h < ARROW_SIZE ? 1
                        : h > visibleHeight - ARROW_SIZE ? 2 : h >= thumbY && h < thumbY + thumbHeight ? 3 : 4;
            } else
                h = 0;
        } else
            h = 0;

        if (h != rollover) {
            rollover = h;
            repaint();
        }
    }

    /**
     * 菜单项动作时通知 parent，否则为持续滚动的计时器，无法继续滚动时停止计时器
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        Object obj = e.getSource();
        if (obj instanceof EMenuItem) {
            // Item actions send the item's id to parent with code 0 for recent-use tracking.
            MenuItemData p = ((EMenuItem)obj).menuData;
            if (p != null)
                parent.processRecentCompose(0, p.id);
        } else if (!scroll(0, 0)) {
            scrollTimer.stop();
            scrollTimer = null;
        }
    }

    @Override
    public boolean canProcessGestureEvent(int id) {
        // Every id is accepted; processGestureEvent ignores those it does not map.
        return true;
    }
}
