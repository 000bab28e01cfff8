/*
 * Shows a floating chart tool button next to a chart and manages the bubble popup that button
 * opens. The style value 1, 2 or 3 chooses the icons, the label and what ChartToolAction does on a
 * click. Only style 1 builds a ChartElementPanel, which ChartElementPopup places and ShapePanel
 * frames. attach and updateLocation move or rebuild the popup when the anchor changes or the sheet
 * scrolls. refresh, reset, updateIcon and setOpened keep the opened and disabled flags in step
 * with the icon, and the layout manager's changed flag decides when ensurePanel builds a fresh
 * panel.
 */
package emo.chart.control;

import emo.chart.dialog.wizard.ChartElementPanel;
import emo.ebeans.EPopup;
import emo.ebeans.InstantBar;
import emo.ebeans.ToolTip;

import app.chart.data.ChartUtil;
import app.chart.ui.ChartToolButton;
import app.editor.input.DocumentPane;
import g.a9.view.DocumentPanel;
import app.chart.ui.ChartElementButton;
import app.chart.ui.ChartSourceButton;
import app.chart.ui.ChartStyleButton;
import app.sheet.view.SheetView;

import app.ui3.StatusBarMetrics;

import java.awt.Component;
import java.awt.Point;

import javax.swing.Icon;
import javax.swing.JPanel;

public class ChartElementBar extends InstantBar {
    /**
     * Created by initButton, or lazily by showAt when the short constructor was used; set to null
     * by dispose.
     */
    public ChartToolButton button;
    /**
     * The live popup: null until createPopup or recreatePopup runs, and set back to null when
     * reset, refresh or ChartToolAction disposes it.
     */
    public ChartElementPopup elementPopup;
    /**
     * Always the same object as elementPopup. ChartElementPopup.showPopup shows the window through
     * this field, so it must be assigned before showPopup is called.
     */
    EPopup popupWindow;
    /**
     * 1 for chart elements, 2 for chart style, and any other value for chart data source, as the
     * labels built in initButton show.
     */
    int style = 0; //当前的点击所属的类型
    ChartControl host;
    ChartElementPanel pane;
    /**
     * Set while the popup counts as expanded. showPopups re-shows the popup and options dialog
     * only when this is set, and updateIcon uses it to choose the active icon.
     */
    boolean opened; //表标元素选项的展开状态
    /**
     * Set when the chart has no data range, except for style 2. While it is set, ChartToolAction
     * ignores clicks.
     */
    boolean disabled;       //表标元素选项是否禁用
    /**
     * Last placement. showAt stores the right edge x+w and y here, while updateLocation stores the
     * anchor's screen coordinates; each compares against these values to skip repositioning when
     * nothing moved.
     */
    private int lastX;   //上一次坐标,以便于控制器网格滚动后可以自动重新定位
    private int lastY;
    /**
     * Component the popup points at. It starts as the bar itself and is replaced by attach and
     * updateLocation; getModel walks up from it.
     */
    Component anchor;
    /**
     * Passed to the superclass and reused by ChartToolAction as the alpha to restore on close,
     * with 0 turned into -1.
     */
    int alignment;
    private Icon activeIcon;
    Icon normalIcon;
    private Icon disabledIcon;

    /**
     * Loads no icons and creates no button, so showAt later builds the button lazily and with a
     * null icon.
     */
    public ChartElementBar(ChartControl host, int style) {
        super(0, 28);
        this.host = host;
        this.style = style;
    }

    public ChartElementBar(ChartControl host, int alignment, SheetView view, int style) {
        super(alignment, 28);
        this.host = host;
        this.alignment = alignment;
        this.style = style;
        anchor = this;
        // Style 2 uses the same icon for normal and disabled, so it never looks disabled even when
        // reset or setOpened choose the disabled icon.
        if (style == 1) {
            normalIcon = host.getSurface().menuResource.getIcon(6734);
            activeIcon = host.getSurface().menuResource.getIcon(6737);
            disabledIcon = host.getSurface().menuResource.getIcon(6740);
        } else if (style == 2) {
            normalIcon = host.getSurface().menuResource.getIcon(6735);
            activeIcon = host.getSurface().menuResource.getIcon(6738);
            disabledIcon = host.getSurface().menuResource.getIcon(6735);
        } else if (style == 3) {
            normalIcon = host.getSurface().menuResource.getIcon(6736);
            activeIcon = host.getSurface().menuResource.getIcon(6739);
            disabledIcon = host.getSurface().menuResource.getIcon(6741);
        }
        // Must come after the icon setup, because initButton gives normalIcon to the button and
        // updateIcon may swap in disabledIcon or activeIcon.
        initButton();
    }

    private void initButton() {
        // Every style other than 1 and 2 gets the data source label.
        String text = (style == 1) ? "图表元素" : ((style == 2) ? "图表样式" : "图表数据源");
        button = new ChartToolButton(text, normalIcon, 0x808000, 0x40000C8);
        button.setPreferredSize(StatusBarMetrics.sizes.buttonSize, StatusBarMetrics.sizes.buttonSize);
        button.setAction(new ChartToolAction(this, style));
        add(button);
        // updateIcon reads the host's chart range, so host must already be set; for style 2 it
        // returns at once and normalIcon stays.
        updateIcon(); //根据drawingLayer状态不同,图标显示不同状态
        // -1 is the value showPopups uses to show the bar and 0 the value hidePopups uses to hide
        // it; ChartToolAction ignores clicks while alpha is 0.
        setAlpha(-1);
    }

    //显示图表元素按钮
    public void showAt(Object c, int x, int y, int w) {
        // Nothing is shown unless the host is in drawing layer mode.
        if (!host.isDrawingLayer()) //不是绘图图层
            return;
        // Covers the short constructor, which never calls initButton; the steps are the same as in
        // initButton.
        if (button == null) {
            String text = (style == 1) ? "图表元素" : ((style == 2) ? "图表样式" : "图表数据源");
            button = new ChartToolButton(text, normalIcon, 0x808000, 0x40000C8);
            button.setPreferredSize(StatusBarMetrics.sizes.buttonSize, StatusBarMetrics.sizes.buttonSize);
            button.setAction(new ChartToolAction(this, style));
            updateIcon(); //根据drawingLayer状态不同,图标显示不同状态
            add(button);
            setAlpha(-1);
        }

        // If the superclass popup is already up at another place, it is closed first so that show
        // opens it at the new spot. For example, x=100 with w=20 places the bar at 120; a later
        // call with w=30 closes it and shows it again at 130.
        if (popup != null && (lastX != x + w || lastY != y))
            this.close();
        lastX = x + w;
        lastY = y;
        super.show(c, x + w, y);
    }

    @Override
    protected void checkMouse(Point point) {
    }

    //恢复控件,包括弹窗
    public void reset(boolean isClose) {
        // Always hides the bar, the element popup and the options dialog. Only when isClose is
        // true is the popup also disposed, opened cleared, and the icon set to disabled or normal
        // according to the current disabled flag.
        close();
        if (elementPopup != null) {
            elementPopup.setVisible(false);    // 取消弹窗
        }
        if (pane != null && pane.getOptionsDialog() != null) {
            pane.getOptionsDialog().setVisible(false);
        }
        if (isClose) {
            if (elementPopup != null) {
                elementPopup.dispose();
                elementPopup = null;
                popupWindow = null;
            }
            opened = false;
            if (button != null) {
                if (disabled) {  //启用或禁止
                    disabled = true;
                    button.setIcon(disabledIcon);
                } else {
                    disabled = false;
                    button.setIcon(normalIcon);
                }
            }
        }
    }

    //刷新表标元素选项对话框状态
    public void refresh() {
        // A null range disables styles 1 and 3 and disposes their popup, while style 2 always
        // stays enabled.
        int[] arr = ChartUtil.getChartRange(host.document, host.chartIndex, true);
        if (style != 2 && arr == null) { //图表样式没有禁用的状态
            disabled = true;
            button.setIcon(disabledIcon);  //禁用icon图标
            if (elementPopup != null) {
                elementPopup.dispose();
                elementPopup = null;
            }
            popupWindow = null;
        } else {
            disabled = false;
            button.setIcon(normalIcon);
        }
        // Whatever the range, all popups are hidden and opened is cleared, so after a refresh the
        // user must click again to expand.
        if (style == 1 && pane != null) {
            pane.hidePopups(false);
        }
        if (elementPopup != null) {
            elementPopup.setVisible(false);    // 把表格元素弹窗取消
        }
        if (pane != null && pane.getOptionsDialog() != null) {
            pane.getOptionsDialog().setVisible(false);
        }
        opened = false;
    }

    //恢复控件,不包括弹窗
    @Override
    public void close() {
        // Closes only the bar itself, leaving the popup and options dialog as they are, unlike
        // reset.
        super.close();
    }

    //隐藏控件,包括弹窗
    public void hidePopups() {
        // Alpha 0 hides the bar. opened is left unchanged, so showPopups can bring back exactly
        // what was expanded before.
        setAlpha(0);
        if (elementPopup != null) {
            elementPopup.setVisible(false);    // 把表格元素弹窗取消
        }
        if (pane != null && pane.getOptionsDialog() != null) {
            pane.getOptionsDialog().setVisible(false);
        }
    }

    //显示控件,包括弹窗
    public void showPopups() {
        setAlpha(-1);
        // Reopens only windows that were expanded before hidePopups and are hidden now.
        if (elementPopup != null && !elementPopup.isVisible() && opened) {
            elementPopup.setVisible(true);    // 把表格元素弹窗显示
        }
        if (pane != null && pane.getOptionsDialog() != null && !pane.getOptionsDialog().isVisible() && opened) {
            pane.getOptionsDialog().setVisible(true);
        }
    }

    //设置图标状态,包括启用/禁用/打开等
    public void updateIcon() {
        // Style 2 keeps whatever icon it already has.
        if (style == 2) //图表样式没有禁用的状态
            return;
        if (ChartUtil.getChartRange(host.document, host.chartIndex, true) == null) {
            disabled = true;
            button.setIcon(disabledIcon);  //禁用icon图标
        } else {
            disabled = false;
            // An enabled button shows activeIcon while expanded and normalIcon otherwise.
            if (opened)
                button.setIcon(activeIcon);
            else
                button.setIcon(normalIcon);
        }
    }

    //置图标启用/禁用
    public void setIconState(int state) {
        // 0 means normal, 1 active and 2 disabled; any other value changes nothing.
        switch (state) {
            case 0:
                button.setIcon(normalIcon);
                disabled = false;
                break;
            case 1:
                button.setIcon(activeIcon);
                disabled = false;
                break;
            case 2:
                button.setIcon(disabledIcon);
                disabled = true;
                break;
            default:
                break;
        }
    }

    public ChartElementPanel getPanel() {
        return pane;
    }

    //单击工具按钮默认显示
    public void open() {
        // The panel must exist before createPopup runs, because the popup constructor sizes itself
        // from the style 1 panel and createPopup calls refreshStates on it.
        ensurePanel();
        setAlpha(-1);
        createPopup();
        opened = true;
        // Setting the changed flag makes the next ensurePanel build a new panel instead of reusing
        // this one.
        host.getLayoutManager().setChanged(true);
    }

    //绘制图层面板信息
    private void ensurePanel(){
        // Builds a panel only for style 1, either on first use or after the layout manager reports
        // a change, and clears the flag when it does.
        if (style == 1 && (pane == null || host.getLayoutManager().isChanged())) {
            host.getLayoutManager().setChanged(false);
            pane = new ChartElementPanel(host);
        }
    }

    public void createPopup() {
        // The old popup is only hidden, not disposed, before it is replaced.
        if (elementPopup != null)
            elementPopup.setVisible(false);
        elementPopup = new ChartElementPopup(this, host.getSurface().getMainWindow());  //弹出气泡对话框
        // popupWindow must be set before showPopup, which shows the window through it.
        popupWindow = elementPopup;  //用于控制窗体
        pane.refreshStates();  //根据chartcontrol的属性值刷新所有按钮状态
        elementPopup.showPopup();
        // The icon switches to active to mark the expanded state.
        button.setIcon(activeIcon);
    }

    public boolean isOpen() {
        return opened;
    }

    //外界置表标元素选项的展开状态
    public void setOpened(boolean b) {
        // Recomputes disabled from the chart range. An enabled button gets the normal icon
        // whatever b is; only opened takes the value of b.
        if (ChartUtil.getChartRange(host.document, host.chartIndex, true) == null) {
            disabled = true;
            button.setIcon(disabledIcon);
        } else {
            disabled = false;
            button.setIcon(normalIcon);
        }
        opened = b;
        button.repaint();
    }

    @Override
    public void dispose() {
        // Order matters here. reset(true) still needs the button and icons, so they are cleared
        // only after it. host is nulled last, and after that updateLocation returns false because
        // of its host check.
        super.dispose();
        ToolTip.close();
        reset(true);
        if (pane != null) {
            pane.clearItems();
            pane = null;
        }
        if (button != null) {
            button.setIcon(null);
            if (button.getUI() != null)
                button.getUI().uninstallUI(button);
            button.recycle();
            remove(button);
            button = null;
        }
        normalIcon = null;
        activeIcon = null;
        disabledIcon = null;
        anchor = null;
        host = null;
    }

    //隐藏图表元素弹窗及选项对话框
    public void hideOptions() {
        // Hides the same windows as refresh but leaves disabled, the icon and opened untouched.
        if (style == 1 && pane != null) {
            pane.hidePopups(false);
        }
        if (elementPopup != null) {
            elementPopup.setVisible(false);    // 把表格元素弹窗取消
        }
        if (pane != null && pane.getOptionsDialog() != null) {
            pane.getOptionsDialog().setVisible(false);
        }
    }

    //选中某个图表元素后,显示ChartElementPopup对话框
    public void attach(Component c) {
        // Reuse path: when the popup and panel exist and the layout is unchanged, only the panel's
        // own popup is closed and the bubble moves to c. Otherwise a fresh panel and popup are
        // built.
        anchor = c;
        if (elementPopup != null && pane != null && !host.getLayoutManager().isChanged()) { //用于处理编辑pane的框重新显示弹出矩形框
            pane.closePopup();
            updateLocation(c, true);
        } else {
            ensurePanel();
            recreatePopup();
        }
        // Both paths end expanded and mark the layout changed, which sends the next attach down
        // the rebuild path unless the flag is cleared in between.
        opened = true;                   //代表ChartElementPopup对话框处于展开状态
        host.getLayoutManager().setChanged(true);
    }

    //重新显示弹出矩形框
    public void recreatePopup() {
        // Unlike createPopup, this leaves the button icon unchanged.
        if (elementPopup != null) {
            elementPopup.setVisible(false);
        }
        elementPopup = new ChartElementPopup(this, host.getSurface().getMainWindow());
        popupWindow = elementPopup;  //用于控制窗体
        pane.refreshStates();
        elementPopup.showPopup();
    }

    //工作表发生滚动时,用于表标元素选项按钮的重新定位
    public boolean updateLocation(Component c, boolean needtUpdate) {
        // Runs only for a non-null component while host exists and is not in drawing layer mode;
        // otherwise it returns false.
        if (c != null && host != null && !host.isDrawingLayer()) {
            Point p = getLocationOnScreen(c);
            // needtUpdate forces the move; otherwise the move happens only when the anchor's
            // screen position differs from lastX/lastY.
            if (needtUpdate || (int) p.getX() != lastX || (int) p.getY() != lastY) {       //坐标变换了才需要调整位置
                anchor = c;
                if (elementPopup != null) { //用于处理编辑pane的框重新显示弹出矩形框
                    Point p0 = getLocationOnScreen(c);
                    // A screen position of (0,0) is taken to mean the anchor is hidden or covered,
                    // so the popup is hidden instead of moved.
                    if (p0.x == 0 && p0.y == 0) {
                        elementPopup.setVisible(false);    //有可能被盖住,隐藏处理
                    } else {
                        pane.closePopup();            //改变位置后隐藏原位置的图表元素弹窗
                        // computePosition must run before showPopup, which shows the window at the
                        // popupX/popupY that computePosition stores.
                        elementPopup.computePosition();    //重新计算位置
                        pane.refreshStates();
                        elementPopup.showPopup();
                    }
                }
                // The position is recorded even when there is no popup, so later calls can still
                // detect further scrolling.
                lastX = (int) p.getX();
                lastY = (int) p.getY();
                return true;
            }
        }
        return false;
    }

    //当前元素弹窗是否显示
    public boolean isPopupVisible() {
        if (elementPopup != null && elementPopup.isVisible())
            return true;
        else
            return false;
    }

    //用anchor向上定位到chart所属的控制器上
    public DocumentPane getModel() {
        // With no anchor, or an anchor whose parent is not a JPanel, the editor's document pane is
        // returned, or null when there is no editor panel.
        if (anchor == null || (!(anchor.getParent() instanceof JPanel)))
            if (host.getSurface().getEditorPanel() == null)
                return null;
            else
                return (DocumentPane) ((DocumentPanel) host.getSurface().getEditorPanel()).getDocumentPane();
        JPanel panel = (JPanel) anchor.getParent();
        // A source, element or style button parent supplies its own pane; any other JPanel falls
        // back to the editor's pane.
        if (panel instanceof ChartSourceButton)
            return ((ChartSourceButton) panel).getHost();
        else if (panel instanceof ChartElementButton)
            return ((ChartElementButton) panel).getTarget();
        else if (panel instanceof ChartStyleButton)
            return ((ChartStyleButton) panel).getView();
        else if (host.getSurface().getEditorPanel() == null)
            return null;
        else
            return (DocumentPane) ((DocumentPanel) host.getSurface().getEditorPanel()).getDocumentPane();
    }
}
