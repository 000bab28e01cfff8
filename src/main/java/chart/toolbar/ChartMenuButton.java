/*
 * A single chart toolbar tile: an InstantBar holding one EMenuItem, built either from a menu
 * command id or from parallel label and icon-id arrays read at selectedIndex. As a ToolWindow it
 * stores the owning SizeList and the target chart shape for ChartMenuAction and ChartMenuManager,
 * and its window state is simply the selected index. A closed flag gates display. It starts true,
 * deactivateWindow clears it so show can open the popup, and activateWindow, close and dispose set
 * it again, with activateWindow also recycling the popup.
 */
package chart.toolbar;

import emo.ebeans.EButtonMenu;
import emo.ebeans.EDefaultPopupFactory;
import emo.ebeans.EMenuItem;
import emo.ebeans.EMenuSelectionManager;
import emo.ebeans.EPopup;
import emo.ebeans.EShortcut;
import emo.ebeans.InstantBar;
import emo.ebeans.ScreenUtil;
import emo.interfaces.graphics.ISize;
import emo.system.AppContext2;

import app.graphics.params.LayoutMetrics;
import app.view.layout.SizeList;
import app.view.layout.ToolWindow;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;

public class ChartMenuButton extends InstantBar implements ToolWindow {
	private AppContext2 host;
	private ISize target;// 对应的图表控件
	private SizeList listener;// 菜单管理器
	private int itemId;

	private EMenuItem menuItem;// 菜单项

	private String[] labels;// 多标签
	private int[] iconIds;// 多图标
	private int selectedIndex;// 选择的标签
	private EPopup popup;
	private EButtonMenu popupMenu;// 外部设置的下拉列表
	private boolean closed;// 窗体已关闭
	private boolean expanded;// 下拉菜单已展开
	/**
	 * Screen point of the last popup shown; showPopup drops a repeat at the same point, and both
	 * activation methods reset it to 0 so the next show goes through.
	 */
	private int lastX;// 最后位置X
	private int lastY;// 最后位置Y

	public ChartMenuButton(AppContext2 host, ISize shapeEditor, int labelId)
	{
		super(-1, 28);
		this.target = shapeEditor;
		this.itemId = labelId;
		this.host = host;
		this.closed = true;
		initCommandItem();
	}

	public ChartMenuButton(AppContext2 host, ISize shapeEditor, String label, int[] iconIds, int selectedIndex)
	{
		super(-1, 28);
		this.target = shapeEditor;
		this.iconIds = iconIds;
		this.selectedIndex = selectedIndex;
		this.host = host;
		// Every slot gets the same label, so switching selectedIndex later changes only the icon.
		this.labels = new String[iconIds.length];
		for (int i = 0; i < iconIds.length; ++i)
		{
			this.labels[i] = label;
		}
		this.closed = true;
		initLabelItem();// 单标签
	}

	public ChartMenuButton(AppContext2 host, ISize shapeEditor, String[] labels, int[] iconids, int selectedIndex)
	{
		super(-1, 28);
		this.target = shapeEditor;
		this.labels = labels;
		this.iconIds = iconids;
		this.selectedIndex = selectedIndex;
		this.host = host;
		this.closed = true;
		initLabelItem();// 多标签
	}

	public ChartMenuButton(AppContext2 host, ISize shapeEditor, String[] labels, int[] iconids, int selectedIndex, int alignment)
	{
		super(alignment, 28);
		this.target = shapeEditor;
		this.host = host;
		this.labels = labels;
		this.iconIds = iconids;
		this.selectedIndex = selectedIndex;
		this.closed = true;
		initLabelItem();// 多标签
	}
	/**
	 * 由当前标签和图标构造菜单项
	 */
	private void initLabelItem()
	{
		// currentLabel and currentIcon read both arrays at selectedIndex, so it must already be a
		// valid index into each.
		int temp = this.host.newStyle ? 1140850888 : 67109064;
		this.menuItem = new EMenuItem(currentLabel(), currentIcon(), 8421376, temp);
		this.menuItem.setPreferredSize(LayoutMetrics.TILE_SIZE, LayoutMetrics.TILE_SIZE);
		add(this.menuItem);
	}

	/**
	 * 由命令ID构造菜单项
	 */
	private void initCommandItem()
	{
		int temp = this.host.newStyle ? 512 : 0;
		this.menuItem = (EMenuItem) this.host.menuResource.getMenuComponent(itemId, temp);
		Dimension size = this.menuItem.getPreferredSize();
		// The integer division runs first, so the width is a whole multiple of the natural width.
		// An item half the tile height gets twice its width, and one taller than the tile gets 0
		// plus the gap.
		if (!(this.host.newStyle))
			this.menuItem.setPreferredSize(LayoutMetrics.TILE_SIZE / size.height * size.width + LayoutMetrics.TILE_GAP, LayoutMetrics.TILE_SIZE);
		else
			this.menuItem.setPreferredSize(LayoutMetrics.TILE_SIZE / size.height * size.width + 2, LayoutMetrics.TILE_SIZE);
		add(this.menuItem);
	}

	@Override
	public void setAction(Action action) {
		this.menuItem.setAction(action);
	}

	@Override
	public Action getAction() {
		return this.menuItem.getAction();
	}

	@Override
	public void setButtonMenu(EButtonMenu buttonMenu)// 外部动态设置下拉列表项
	{
		this.popupMenu = buttonMenu;
	}

	@Override
	public EButtonMenu getButtonMenu() {
		return this.popupMenu;
	}

	private Icon currentIcon() {
		return this.host.menuResource.getIcon(this.iconIds[this.selectedIndex]);
	}

	private String currentLabel() {
		return this.labels[this.selectedIndex];
	}

	@Override
	public AppContext2 getWindowResult() {
		return this.host;
	}

	@Override
	public void setWindowSize(ISize size) {
		this.target = size;
	}

	@Override
	public ISize getWindowSize() {
		return this.target;
	}

	@Override
	public void setSizeList(SizeList listener) {
		this.listener = listener;
	}

	@Override
	public SizeList getSizeList() {
		return this.listener;
	}

	@Override
	public boolean isWindowResizable() {
		return this.expanded;
	}

	@Override
	public void setWindowProperty(int typeId, Object values)
	{
		Integer selected;
		// Ids 0 and 1 overwrite the label or icon id at the current selectedIndex in place, and 2
		// sets only the tooltip. Id 3 switches selectedIndex and refreshes icon, text and tooltip.
		// Null, wrongly typed values and unknown ids are ignored.
		switch (typeId) {
		case 0:// 标签文字
			if ((values != null) && ((values instanceof String))) {
				String labelString = (String) values;
				this.labels[this.selectedIndex] = labelString;
				this.menuItem.setText(labelString);
			}
			break;
		case 1:// 图标
			if ((values != null) && ((values instanceof Integer))) {
				selected = (Integer) values;
				this.iconIds[this.selectedIndex] = selected.intValue();
				this.menuItem.setIcon(currentIcon());
			}
			break;
		case 2:// 提示文字
			if ((values != null) && ((values instanceof String))) {
				String labelString = (String) values;
				this.menuItem.setToolTipText(labelString);
			}
			break;
		case 3:// 切换选择的标签和图标
			if ((values != null) && ((values instanceof Integer))) {
				selected = (Integer) values;
				// Reselecting the current index, or one at or past iconIds.length, is ignored; the
				// label array is not bounds-checked here, so it must be at least as long as
				// iconIds.
				if ((selected.intValue() != this.selectedIndex)
						&& (selected.intValue() < this.iconIds.length)) {
					this.selectedIndex = selected.intValue();
					this.menuItem.setIcon(currentIcon());
					this.menuItem.setText(currentLabel());
					this.menuItem.setToolTipText(currentLabel());
					if (this.popup != null);
				}
			}
			break;
		}
	}

	@Override
	public void show(Object invoker, int x, int y)
	{
		// Nothing is shown while closed, and only Component invokers are accepted.
		if (this.closed) {
			return;
		}
		if ((invoker instanceof Component)) {
			showPopup((Component) invoker, x, y, true);
		}
	}

	@Override
	protected void showPopup(Component component, int x, int y, boolean checked)
	{
		int flag;
		// A null component reuses the previous invoker. A new invoker is remembered, but if a
		// dropdown menu has been set the popup is not shown, leaving display to
		// setWindowResizable.
		if (component == null) {
			component = this.invoker;
		} else {
			this.invoker = component;
			if (this.popupMenu != null) {
				return;
			}
		}
		if ((checked) && (component != null))
		{
			// Coordinates come in relative to the component and are moved to screen space; a
			// request at the same screen point as the last one is dropped.
			Point point = getLocationOnScreen(component);
			x += point.x;
			y += point.y;
			if ((x == this.lastX) && (y == this.lastY)) {
				return;
			}
		}
		flag = 16384;

		if ((this.alpha >= 0) || ((this.mode & 0x1) == 0)) {
			flag |= 512;
		}
		// Created once, then reused until activateWindow recycles it and clears the field.
		if (this.popup == null) {
			this.popup = EDefaultPopupFactory.getPopup(this, component, x, y, flag | 256);
		}

		this.popup.show(component, x, y);
		this.lastX = x;
		this.lastY = y;
		if ((flag & 0x400) != 0) {
			setFocusCycleRoot(true);
			checkObject(-1, this);
		}
	}

	@Override
	public void setWindowResizable(boolean resize)
	{
		if (this.closed) {
			return;
		}
		// Only a tile with a dropdown set can expand; without one, expanded is forced false.
		if (this.popupMenu != null) {
			this.expanded = resize;
			if (this.expanded) {
				int x = 0;
				int y = 0;
				Point point = getLocationOnScreen(this);
				x = point.x;
				y = point.y;
				int screen = ScreenUtil.getScreen(x + LayoutMetrics.TILE_SIZE / 2, y + LayoutMetrics.TILE_SIZE / 2);
				Rectangle bound = ScreenUtil.getBounds(screen);
				Insets insets = ScreenUtil.getScreenInsets(screen | 0x4000, this);
				if (insets == null) {
					insets = new Insets(0, 0, 0, 0);
				}
				int disY = 0;
				int height = this.popupMenu.getPopupMenu().getPreferredSize().height;
				// 下方空间不足时向上弹出
				if (y + LayoutMetrics.TILE_SIZE > bound.y + bound.height - insets.bottom - height) {
					// Example: on a screen spanning y 0 to 1080 with a 40-pixel bottom inset and a
					// 200-pixel menu, a tile whose bottom edge y + TILE_SIZE passes 840 opens its
					// dropdown above itself, shifted up by tile height plus menu height plus 5.
					disY -= LayoutMetrics.TILE_SIZE + height + 5;
				}
				this.popupMenu.setVisible(true);
				this.popupMenu.show(this, 0, disY);
			} else {
				// Collapsing also drops the dropdown reference, so setButtonMenu must be called
				// again before the next expansion.
				this.popupMenu.setVisible(false);
				this.popupMenu = null;
			}
		} else
			this.expanded = false;
	}

	@Override
	protected void addImpl(Component component, Object constraints, int index)
	{
		// With index 501 the constraints must be an AWTEvent. If its source lies outside this
		// tile's menu hierarchy while a dropdown is set, the tile is marked collapsed before the
		// add proceeds.
		if ((index == 501) && (this.popupMenu != null)
				&& (!(EMenuSelectionManager.isChild(this,
						(Component) ((AWTEvent) constraints).getSource())))) {
			this.expanded = false;
		}
		super.addImpl(component, constraints, index);
	}

	@Override
	public boolean isWindowVisible() {
		return this.closed;
	}

	@Override
	public void deactivateWindow() {
		// Runs only on a closed tile. It registers the tile with EShortcut, enables events and
		// resets the last popup point.
		if (this.closed) {
			EShortcut.registerEvent(0, this);
			enableEvents(16L);
			this.closed = false;
			this.lastX = (this.lastY = 0);
		}
	}

	@Override
	public void activateWindow() {
		// The popup field is nulled before the child is closed and the popup is recycled. The
		// mouse is moved afterwards only if it was over this tile's menus.
		if (!(this.closed)) {
			this.closed = true;
			this.expanded = false;
			EShortcut.registerEvent(-1, this);

			EPopup popup = this.popup;
			if (popup != null) {
				Component mouse = EShortcut.currentMouse;
				if ((mouse != null) && (!(EMenuSelectionManager.isChild(this, mouse)))) {
					mouse = null;
				}
				this.popup = null;
				if (this.child != null) {
					this.child.close();
				}
				if (this.menuSelection != 0) {
					EMenuSelectionManager.clearPath();
				}
				EDefaultPopupFactory.recyclePopup(popup, this, !(this.alpha < 0));
				if ((this.mode & 0x400) != 0) {
					checkObject(-1, null);
				}
				if (mouse != null) {
					EShortcut.moveMouse();
				}
			}
			this.lastX = (this.lastY = 0);
		}
	}

	@Override
	public void close()
	{
		super.close();
		this.expanded = false;
		this.closed = true;
	}

	@Override
	public void dispose()
	{
		close();
		super.dispose();
		this.host = null;
		this.target = null;
		this.listener = null;
		this.menuItem = null;
		this.iconIds = null;
	}

	@Override
	public JComponent getComponent() {
		return this;
	}

	@Override
	public void setWindowState(int state) {
		// Unlike setWindowProperty id 3, this leaves the item's icon and text unchanged.
		this.selectedIndex = state;
	}

	@Override
	public int getWindowState() {
		return this.selectedIndex;
	}
}
