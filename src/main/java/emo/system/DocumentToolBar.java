package emo.system;

import emo.doors.Document2;
import emo.ebeans.EButtonMenu;
import emo.ebeans.EMenuItem;
import emo.ebeans.ScreenUtil;
import emo.ebeans.UIConstants;
import emo.ebeans.data.AbstractBarManager;
import emo.ebeans.data.EToolBar;
import emo.ebeans.data.MoreButton;
import app.browser.event.Notifier;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * 窗口条工具栏
 */
public class DocumentToolBar extends EToolBar implements Notifier, Runnable {

    private static final int MAX_BUTTON_WIDTH = 150;

    private int overflowStart;
    private EButtonMenu moreMenu;
    private EMenuItem emptyItem;
    protected orientation[] buttons;
    private int[] widthCache;
    /**
     * 框架对象
     */
    private AppContext2 owner;

    public DocumentToolBar(int index, AbstractBarManager ss, int dock, int sequence) {
        super(index, ss, dock, sequence);
        owner = ((ToolBarManager) ss).control;

        putClientProperty(".", this);

        if (dock >= 0) {
            MoreButton button = more = new MoreButton();

            button.masks |= 0x800;
            button.flag &= ~8;
            button.setEnabled(false);
        }
        componentFlag |= 0x80;

        owner.addNotifier(this);
    }

    @Override
    public void onNotify(int type, Object data) {
        switch (type) {
            case 0:
                break;
            case 1:
                break;
            case 2:
                Vector visibleWindows = owner.openDocuments;
                Document2 focused = (Document2) data;
                synchronized (visibleWindows) {
                    if (overflowStart > 0) {
                        if (visibleWindows.indexOf(focused) >= overflowStart) {
                            visibleWindows.add((Document2) visibleWindows.remove(0));
                            visibleWindows.remove(focused);
                            visibleWindows.add(overflowStart - 1, focused);
                        }
                    }
                }
                break;
            default:
                return;
        }

        if (SwingUtilities.isEventDispatchThread()) {
            run();
        } else {
            SwingUtilities.invokeLater(this);
        }
    }

    @Override
    public void run() {
        if (owner != null) {
            initialize();
        }
    }

    private int[] measureButtons() {
        int length = buttons.length;
        int[] cache = widthCache;
        if (cache == null) {
            cache = widthCache = new int[length];
        }

        for (int i = 0; i < length; i++) { //measure
            cache[i] = buttons[i].measureWidth();
        }
        return cache;
    }

    @Override
    protected Component[] getButtons() {
        Vector visibleWindows = owner.openDocuments;
        synchronized (visibleWindows) {
            int count = visibleWindows.size();
            orientation[] cache = buttons;
            widthCache = null;
            if (cache == null) {
                cache = buttons = new orientation[count];
            } else if (cache.length != count) {
                orientation[] old = cache;
                cache = buttons = new orientation[count];
                System.arraycopy(old, 0, cache, 0,
                        old.length < count ? old.length : count);
            }

            if (count == 0) {
                if (emptyItem == null) {
                    emptyItem = new EMenuItem("无文件", ImageLoader.getCachedIcon(87, true), 0x4008000, 0x20001C0);
                    emptyItem.setEnabled(false);
                }
                emptyItem.setPreferredSize(MAX_BUTTON_WIDTH, 0);
                return new Component[]{emptyItem};
            }

            Component[] components = new Component[count * 2];
            for (int i = 0; i < count; i++) {
                orientation b = cache[i];
                Document2 doc = (Document2) visibleWindows.get(i);
                if (b != null) {
                    b.document = doc;
                    b.refresh();
                } else {
                    b = cache[i] = new orientation(owner);
                    b.document = doc;
                    b.setFont(UIConstants.FONT);
                }

                b.setSelected(doc == owner.getWindowManager().focusedDoc);

                if (dock >= 0) {
                    b.setPreferredSize(MAX_BUTTON_WIDTH, 0);
                }
                components[(i * 2)] = b;
            }

            return components;
        }
    }

    @Override
    protected EToolBar copy(int newDockStyle) {
        DocumentToolBar t = new DocumentToolBar(index, manager, newDockStyle, dockArea);
        t.emptyItem = this.emptyItem;
        t.buttons = buttons;

        orientation[] cache = t.buttons;
        if (newDockStyle >= 0) {

            int length = cache != null ? cache.length : 0;
            while (length-- > 0) { //measure
                cache[length].setPreferredSize(MAX_BUTTON_WIDTH, 0);
            }
        }
        return t;
    }

    @Override
    public Dimension getPreferredSize() {
        int count = buttons != null ? buttons.length : 0;
        if (count > 0 && dock < 0 && (componentFlag & 1) == 0) {
            int width = 0;
            if (manager.getWidth(index) == 0) {
                Insets insets = ScreenUtil.getScreenInsets(0, this);
                int availableWidth = ScreenUtil.getBounds(0).width - insets.left - insets.right;

                int[] widths = measureButtons();
                for (int i = 0; i < count; i++) {
                    availableWidth -= widths[i] + 4;
                }

                int extra = availableWidth > 0 ? availableWidth / count : 0;
                for (int i = 0; i < count; i++) {
                    int preferredWidth = widths[i] + extra;
                    if (preferredWidth > MAX_BUTTON_WIDTH) {
                        preferredWidth = MAX_BUTTON_WIDTH;
                    }

                    if (preferredWidth > width) { //找最宽的作为参照
                        width = preferredWidth;
                    }
                }
            } else {
                width = MAX_BUTTON_WIDTH;
            }

            for (int k = 0; k < count; k++) {
                buttons[k].setPreferredSize(width, 0);
            }
        }
        return super.getPreferredSize();
    }

    @Override
    public int adjustSizes(int[] sizes, int width) {
        int count = buttons != null ? buttons.length : 0;
        if (count == 0) {
            return super.adjustSizes(sizes, width);
        }

        width -= sizes[1] + moreButtonSise;

        int availableWidth = width, barCount = 0, size, commonEmpty;
        int[] widths = measureButtons();
        for (int i = 0; i < count; i++) {
            size = widths[i] + (i == 0 ? 0 : 4);
            if (availableWidth < size + (i == count - 1 ? 0 : 4 + MoreButton.WIDTH)) {
                break;
            }

            availableWidth -= size;
            barCount++;
        }

        if (barCount != count) {
            availableWidth -= MoreButton.WIDTH + 4;
        }

        sizes[5] = barCount * 2 + 6;
        int barHeight = MoreButton.WIDTH;
        commonEmpty = barCount == 0 ? 0 : availableWidth / barCount;
        for (int i = 0; i < barCount; i++) {
            int w, height;
            size = i * 2 + 6;
            if ((height = sizes[size] >> 16) > barHeight) { //高16位为height
                barHeight = height;
            }

            w = widths[i] + commonEmpty;
            sizes[size] = (w < MAX_BUTTON_WIDTH ? w : MAX_BUTTON_WIDTH) | height << 16;
        }
        return barHeight + sizes[2];
    }

    @Override
    public void layout(int[] sizes, Component more) {
        final int length = sizes[5];
        if (length != sizes.length) { //重叠
            overflowStart = (length - 6) / 2;
            more = moreMenu;
            if (more == null) {
                more = moreMenu = new EButtonMenu("更多文件", null, 0, 32, 0x2202008);
                moreMenu.setActionListener(this);
                moreMenu.order = (byte) -1;
                moreMenu.setPreferredSize(MoreButton.WIDTH, MoreButton.WIDTH);
            }
        } else {
            overflowStart = Integer.MAX_VALUE;
            if (moreMenu != null) {
                remove(moreMenu);
            }
        }
        super.layout(sizes, more);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        AppContext2 __$owner = owner;
        Vector visibleWindows = __$owner.openDocuments;

        DocWindowManager mgr = __$owner.getWindowManager();
        Object source = e.getSource();

        if (source instanceof MouseEvent) {
            MouseEvent v = (MouseEvent) source;
            Object evSource = v.getSource();
            if (!(evSource == emptyItem || evSource == more) && evSource != this) {
                return;
            }

            if (__$owner.componentHelper.checkState(71) != 0) {
                return;
            }

            int mode = __$owner.getEditor().getMode();
            if (mode != 0) {
                return;
            }

            boolean showCharMenu = __$owner.getActiveIndex() < 0 && __$owner.getOptions().isEnabled(0);
            boolean showPinyinMenu = __$owner.getOptions().isEnabled(1);

            if (!showCharMenu && !showPinyinMenu) {
                return;
            }
            Object[] btns = TextLookup.buildMenuItems(__$owner, null, -1, showCharMenu, showPinyinMenu);
            if (btns.length > 0) {
                EButtonMenu menu = new EButtonMenu(13);
                menu.add(btns);
                int y = v.getY();
                menu.show((Component) evSource, v.getX() + 2, y);
            }
        } else if (source == moreMenu) {
            if (e.getID() != 1) {
                return;
            }

            synchronized (visibleWindows) {
                for (int i = overflowStart; i < buttons.length; i++) {
                    orientation button = (orientation) buttons[i];
                    Document2 doc = button.document;

                    EMenuItem item = EMenuItem.createCheck(doc.getDisplayName(), null, '\u0001', doc == mgr.focusedDoc);
                    item.order = (byte) -1;
                    item.addActionListener(button);
                    moreMenu.add(item);
                }
            }
        } else {
            super.actionPerformed(e);
        }
    }

    @Override
    public void dispose() {
        super.dispose();

        if (moreMenu != null) {
            moreMenu.setActionListener(null);
            moreMenu = null;
        }
        buttons = null;
        emptyItem = null;
        if (owner != null) {
            owner.removeNotifier(this);
            owner = null;
        }
    }
}
