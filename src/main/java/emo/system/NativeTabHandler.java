/*
 * Lays out the main window as a top strip, a bottom strip, a left column and a right column around
 * the navigation panel, and swaps the top strip between docked toolbars and an extension component
 * when the application is embedded. rebuildLayout creates the region panels on its first call
 * (negative docMode) and on later calls only changes what they hold; doLayout then sizes top,
 * bottom, left and right in that order and gives the remaining space to navPanel. In embedded mode
 * the panel handles its own mouse events, hit-testing and dragging window edges through the
 * DocumentFrame chosen in doLayout, with hoverIndex and pressedIndex deciding the cursor. It also
 * repaints the whole UI when the colour scheme changes and moves matching documents forward when
 * the category changes.
 */
package emo.system;

import emo.doors.WorkbookDocument;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EPanel;
import emo.ebeans.RUIConstants;
import emo.ebeans.SplitBar;
import emo.ebeans.UIConstants;
import emo.ebeans.UpdateUiListener;
import emo.ebeans.data.PluginInfo;
import emo.enative.EClient;
import app.menu2.MenuBarRow;
import app.menu2.PopupMenuPanel;
import app.slide.view.SlideEditorPanel;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JPanel;

// 主窗口的顶层布局面板。
public class NativeTabHandler extends PageView implements UpdateUiListener
{
	private AppContext2 app;
	private int hoverIndex; // 鼠标所在的边框调整区域，-1 表示没有。
	private int pressedIndex; // 正在拖动的边框调整区域，-1 表示没有。
	/**
	 * Set by doLayout only when an embedded frame keeps a border; while it is null, mouse handling
	 * and edge hit-testing are skipped.
	 */
	protected DocumentFrame handler;

	private EPanel topPanel; // 顶部面板，放置顶部工具栏停靠区或嵌入模式的菜单栏。
	private EPanel rightPanel; // 右侧面板。
	private EPanel centerPanel; // 左侧面板。
	private EPanel leftPanel; // 底部面板。

	// 已经创建的主要组件。
	private JComponent cachedComponent;

	/**
	 * Reused four-int buffer for EClient.getInfo, allocated lazily by doLayout; entries 0 to 3 add
	 * to the left, top, right and bottom insets.
	 */
	private int[] infoBuffer;
	/**
	 * Records in hideToolBars whether the split divider was active, so showToolBars can restore
	 * it.
	 */
	private boolean splitVisible;

	/**
	 * Stays null when the context has a mainChartEditor attribute, so every use checks for null
	 * first.
	 */
	private TabStrip helperPanel;

	public NativeTabHandler(AppContext2 ctrl)
	{
		super(null);

		app = ctrl;
		initializeStyle();

		// The UI listener is registered only when appFlags bit 8 is clear, and bit 4 also writes
		// the quick-start data before registering.
		if ((ctrl.appFlags & 8) == 0)
		{
			if ((ctrl.appFlags & 4) != 0)
				UIConstants.writeForQuickStart();
			UIConstants.addUiListener(this);
		}
	}

	// 获取布局的指定区域面板。
	public JPanel getPanel(int mask)
	{
		// doLayout places leftPanel (mask 2) along the bottom edge and centerPanel (mask 3) in the
		// left column; any other mask returns null.
		switch (mask)
		{
			case 0:
				return topPanel;
			case 1:
				return rightPanel;
			case 2:
				return leftPanel;
			case 3:
				return centerPanel;
			default:
				return null;
		}
	}

	/**
	 * A negative region only detaches a JComponent from its parent; any other component with a
	 * negative region falls through to navPanel, as does every region outside 0 to 3.
	 */
	public void addComponent(int region, int type, Component comp)
	{
		if (comp instanceof JComponent)
		{
			JComponent jc = (JComponent)comp;
			if (region < 0)
			{
				Container c = jc.getParent();
				if (c != null)
					c.remove(jc);
				return;
			}
			else
				jc.revalidate();
		}
		switch (region)
		{
			case 0:
				topPanel.add(comp, type);
				break;
			case 1:
				rightPanel.add(comp, type);
				break;
			case 2:
				leftPanel.add(comp, type);
				break;
			case 3:
				centerPanel.add(comp, type);
				break;
			default:
				app.navPanel.add(comp, type);
		}
	}

	protected void rebuildLayout(int docMode, final int flags)
	{
		// A non-negative docMode means the panels already exist, so the rebuild runs only when bit
		// 0x400 differs between docMode and flags; docMode 0x400 with flags 0x400 gives 0 after
		// XOR and masking and returns at once.
		if (docMode >= 0 && ((docMode ^ flags) & 0x400) == 0)
			return;

		final EPanel tool, left;

		AppContext2 ctrl = app;
		// Rebuilding drops any edge hover or drag in progress.
		pressedIndex = hoverIndex = -1;

		if (docMode >= 0)
		{
			tool = topPanel;
			// currentPanel was stored on the first build, so bar dock 2 keeps going to the same
			// panel, which may be a separate panel inside navPanel rather than leftPanel.
			left = (EPanel)ctrl.currentPanel;
			initializeStyle();

			this.revalidate();
		}
		else
		{
			topPanel = tool = new EPanel(304);
			tool.setRequestFocusEnabled(false);

			leftPanel = new EPanel(256);

			// 需要单独的面板时，把它放到内容面板中。
			if ((flags & 0x40000000) != 0)
			{
				left = new EPanel(256);
				ctrl.navPanel.add(left, 10);
			}
			else
				left = leftPanel;
			ctrl.currentPanel = left;
			left.setRequestFocusEnabled(false);
			rightPanel = new EPanel(768);
			centerPanel = new EPanel(768);

			// 不是图表编辑器时才创建标签条。
			if (ctrl.getAttribute("mainChartEditor") == null)
				helperPanel = new TabStrip(ctrl);
		}
		ToolBarManager toolbars = ctrl.toolBars;

		if (!ctrl.isEmbedded)
		{
			// 如果存在替换了标准视图的面板，对该面板进行有效的移除。
			ExtensionManager ext = ctrl.extension;
			if (ext != null)
			{
				JComponent c = ctrl.extension.getComponent();
				if (c instanceof PopupMenuPanel && helperPanel != null)
				{
					helperPanel.setLeadingComponent(null);
					((PopupMenuPanel)c).layoutComponent = helperPanel;
				}
				// The extension is cleared and its component removed before it is sent request 5,
				// leaving the top panel in mode 304 with only the docks.
				ctrl.extension = null;

				tool.remove(ext.getComponent());
				tool.mode = 304;
				ext.handleRequest(5, 0, null);
			}

			// Docks 0 to 3 go to the top panel, currentPanel, rightPanel and centerPanel.
			tool.add(toolbars.getBarDock(0), 0);
			left.add(toolbars.getBarDock(2), 1);
			rightPanel.add(toolbars.getBarDock(1), 4);
			centerPanel.add(toolbars.getBarDock(3), 1);
		}
		else// 嵌入模式下使用扩展视图。
		{
			// 清理面板。
			if (docMode >= 0)
			{
				// On a rebuild, the docks added in non-embedded mode come out before the extension
				// takes the top panel.
				tool.remove(toolbars.getBarDock(0));
				left.remove(toolbars.getBarDock(2));
				rightPanel.remove(toolbars.getBarDock(1));
				centerPanel.remove(toolbars.getBarDock(3));

				toolbars.closeToolBar(0);
			}
			tool.mode = 2320;
			try
			{
				// 构造菜单栏。
				ctrl.extension = (ExtensionManager)PluginInfo.create(
						"g.a6.h.i", AppContext2.class, ctrl, null, true);

				if (docMode >= 0)
					ctrl.docHost.resetView("");

				tool.add(ctrl.extension.getComponent(), 0);
				this.setBackground(RUIConstants.MAIN_PANEL_BACKGROUND);
			}
			catch (Throwable e)
			{}

			// 本组件需要侦听鼠标事件，用于调整边框。
			this.enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);

			// The popup's icon panel becomes the tab strip's leading component here; the
			// non-embedded branch clears it again.
			JComponent c = ctrl.extension.getComponent();
			if (c instanceof PopupMenuPanel && helperPanel != null)
			{
				helperPanel.setLeadingComponent(((PopupMenuPanel)c).iconPanel);
				((PopupMenuPanel)c).layoutComponent = helperPanel;
			}
		}
		if (docMode < 0)
		{
			// 最后添加所有分区面板。
			// the status bar goes under the bottom bars, along the window's bottom edge
			leftPanel.add(ctrl.statusBar);
			add(leftPanel);
			add(tool);
			add(rightPanel);
			add(centerPanel);
			add(ctrl.navPanel);
		}
	}

	public JComponent getMainComponent(boolean reset)
	{
		// Window mode 1 has no main component.
		if (app.getWindow().getWindowMode() == 1)
			return null;
		// With reset, only the cached component is revalidated, repainted and returned, and it may
		// be null.
		if (reset)
		{
			JComponent c = cachedComponent;
			if (c != null)
			{
				c.revalidate();
				c.repaint();
			}
			return c;
		}
		Object c = null;
		// Slot 2 is used directly when it is a JComponent; otherwise it, or a default name when
		// empty, goes to PluginInfo.create, and a failure or extraFlags bit 0x80000 caches null.
		if ((app.extraFlags & 0x80000) == 0)
		{
			c = app.getSlot(2);

			if (!(c instanceof JComponent))
			{
				try
				{
					if (c == null)
						c = "g.w.d.z";
					c = PluginInfo.create(c, AppContext2.class, app, null, true);
				}
				catch (Throwable e)
				{}
			}
		}
		return cachedComponent = (c instanceof JComponent) ? (JComponent)c : null;
	}

	// 绘制内嵌的视图。
	@Override
	public void paintComponent(Graphics g)
	{
		// Super is not called, so only the embedded extension paints; width sits in the low 16
		// bits and height above, so 800 by 600 is sent as 800 | 600 << 16 = 39322400.
		if (app.isEmbedded && app.extension != null)
		{
			app.extension.handleRequest(10, getWidth() | getHeight() << 16, g);
		}
	}

	private void initializeStyle()
	{
		// Chart editors keep the current style; embedded mode always uses scheme 8.
		if (this.app.getAttribute("mainChartEditor") != null)
			return;
		if (app.isEmbedded)
		{
			UIConstants.initialize(8);
		}
		else
		{
			// initFlags bit 1 skips the work; otherwise bit 2 is set, an Integer preference picks
			// the scheme, else 0 when useLegacy or 3, and the choice is stored as document setting
			// 61.
			if ((app.initFlags & 1) != 0)
				return;

			app.initFlags |= 2;
			Object obj = app.prefs.getIntSetting(0, 3, 2);
			int scheme;
			if (obj instanceof Integer)
				scheme = ((Integer)obj).intValue();
			else
				scheme = app.useLegacy ? 0 : 3;

			UIConstants.initialize(scheme);
			app.docSettings.putSetting(61, scheme);
		}
	}

	@Override
	protected void processMouseEvent(MouseEvent event)
	{
		DocumentFrame mgr = this.handler;
		// Edge handling runs only while doLayout has set handler; every event still reaches super.
		if (mgr != null)
		{
			switch (event.getID())
			{
				case MouseEvent.MOUSE_PRESSED:
					if (EBeanUtilities.isLeftButton(event))
					{
						pressedIndex = this.hoverIndex;// 记录拖动指示，下面的判断需要。
						if (this.hoverIndex != -1)
							handler.handleDrag(pressedIndex, event);
					}
					break;
				case MouseEvent.MOUSE_RELEASED:
					if (EBeanUtilities.isLeftButton(event))
					{
						// Release always ends the drag and recomputes hover, so the cursor matches
						// the pointer's new position.
						handler.handleDrag(-1, null);
						pressedIndex = -1;
						updateCursor(event, 0, 0, 0);
					}
					break;
				case MouseEvent.MOUSE_EXITED:
					hoverIndex = -1;
					// Leaving clears hover, but the cursor is reset only when no drag is in
					// progress.
					if (app.isEmbedded && pressedIndex == -1)
						setCursor(null);
					break;
			}
		}
		super.processMouseEvent(event);
	}

	@Override
	protected void processMouseMotionEvent(MouseEvent e)
	{
		DocumentFrame mgr = this.handler;
		if (mgr != null)
		{
			// Plain moves update hover; other motion events, such as drags, reach handleDrag only
			// while a press began on an edge.
			if (e.getID() == MouseEvent.MOUSE_MOVED)
				updateCursor(e, 0, 0, 0);
			else if (pressedIndex >= 0)
				handler.handleDrag(-1, e);
		}
		super.processMouseMotionEvent(e);
	}

	/**
	 * 更新鼠标指针。
	 *
	 * @param event
	 *            鼠标事件，为 null 时使用 x、y。
	 * @param channel
	 *            为 1 时不检测边框；小于 2 时更新指针。
	 * @return 分隔条指示。
	 */
	protected int updateCursor(MouseEvent event, int x, int y, int channel)
	{
		if (event != null)
		{
			x = event.getX();
			y = event.getY();
		}
		// Channel 1 or a missing handler gives -1 without hit-testing.
		int index = (channel == 1 || handler == null) ? -1 : handler.hitTestEdge(this, x, y);

		// Indexes of 64 or more are returned but never stored as hover, so they do not change the
		// cursor.
		if ((hoverIndex != index) && index < 64)
		{
			hoverIndex = index;
			if (channel < 2 && app.isEmbedded)
			{
				// getCursor reads the hoverIndex just stored, so a positive index becomes that
				// predefined cursor.
				setCursor(index < 0 ? null : getCursor());
			}
		}
		return index;
	}

	@Override
	public Cursor getCursor()
	{
		// A drag in progress takes priority over hover; the index is used as a Cursor predefined
		// type, and 0 or below falls back to the component's own cursor.
		int cursor = pressedIndex >= 0 ? pressedIndex : hoverIndex;
		if (cursor > 0)
			return Cursor.getPredefinedCursor(cursor);
		else
			return super.getCursor();
	}

	// 显示工具栏。
	public void showToolBars()
	{
		AppContext2 ctrl = app;
		// Works only outside embedded mode and in state 2, and expects the active panel to be a
		// SlideEditorPanel.
		if (ctrl.isEmbedded || ctrl.getState() != 2)
			return;

		SlideEditorPanel editor = (SlideEditorPanel)ctrl.getActivePanel();
		if (editor != null)
		{
			EPanel tool = topPanel;
			EPanel left = leftPanel;

			// Puts back the two docks removed by hideToolBars and restores the divider only if it
			// was active when they were hidden.
			tool.add(ctrl.toolBars.getBarDock(0), 0);

			left.add(ctrl.toolBars.getBarDock(2), 1);

			if (splitVisible)
				ctrl.navPanel.setDividerVisible(-10, true);

			// 显示信息栏。
			if (ctrl.infoBar != null)
				ctrl.infoBar.setVisible(true);

			if (helperPanel != null)
				helperPanel.setVisible(true);
		}

		// 判断是否存在工具条。
		if (ctrl.getCommandBar() != null)
			ctrl.getActionManager().setProperty(821, 2, -16, -1);
	}

	public void hideToolBars()
	{
		AppContext2 ctrl = this.app;
		if (ctrl.isEmbedded || ctrl.getState() != 2)
			return;

		SlideEditorPanel editor = (SlideEditorPanel)ctrl.getActivePanel();
		if (editor == null)
			return;

		EPanel tool = topPanel;
		EPanel left = leftPanel;
		tool.remove(ctrl.toolBars.getBarDock(0));
		left.remove(ctrl.toolBars.getBarDock(2));
		// The assignment both saves and tests the split state, which showToolBars reads later.
		if (this.splitVisible = ctrl.isSplitActive())
		{
			ctrl.navPanel.setDividerVisible(-10, false);
			SplitBar bar = ctrl.navPanel.getDivider();
			if (bar != null)
				ctrl.navPanel.remove(bar);
		}

		if (ctrl.infoBar != null)
			ctrl.infoBar.setVisible(false);

		// Unlike showToolBars, this update does not depend on a command bar.
		ctrl.getActionManager().setProperty(821, 2, -16, -1);
		if (helperPanel != null)
			helperPanel.setVisible(false);
	}

	// 替换顶部的菜单栏。
	public void replaceEditor(boolean canFallback)
	{
		// app.extension must be set, since its component is removed before a new MenuBarRow takes
		// index 0 of the top panel.
		topPanel.remove(this.app.extension.getComponent());

		MenuBarRow ext = new MenuBarRow(this.app, canFallback);
		app.extension = ext;

		topPanel.add(ext.getComponent(), 0);

		// 隐藏信息栏。
		if (app.infoBar != null)
			app.infoBar.setVisible(false);

		// 移除可能的标签分隔条。
		if (app.isSplitActive())
		{
			app.navPanel.setDividerVisible(-10, false);
			SplitBar bar = app.navPanel.getDivider();
			if (bar != null)
				app.navPanel.remove(bar);
		}
	}

	@Override
	public void doLayout()
	{
		AppContext2 ctrl = this.app;

		// 获取当前尺寸和边框。
		DocumentFrame mgr = ctrl.isEmbedded && ctrl.frame instanceof DocumentFrame ? (DocumentFrame)ctrl.frame : null;
		// A 6-pixel border is kept only for an unlocked embedded DocumentFrame whose normalized
		// state is 0, and handler follows the border, so edge dragging is possible only then.
		int b = (mgr == null || ctrl.isLocked || mgr.getNormalizedState() != 0) ? 0 : 6;
		handler = (b == 0 ? null : mgr);

		int w = getWidth(), h = getHeight();
		// With a border, the top inset is 4 rather than 6.
		int x = b, y = b > 0 ? 4 : 0, bottom = b, right = b;

		int[] inf = null;
		// Native insets are read only without a frame manager and when appFlags bit 0x2000000 is
		// set.
		if (mgr == null && (ctrl.appFlags & 0x2000000) != 0)
		{
			if (infoBuffer == null)
				infoBuffer = new int[4];
			inf = (int[])EClient.getInfo(ctrl.infoHandle, 0, infoBuffer);
			if (inf != null)
			{
				x += inf[0];
				y += inf[1];
				bottom += inf[3];
				right += inf[2];
			}
		}
		// 计算内容区域的宽度。
		int cx = w - x - right;

		// 先放置顶部和底部的面板。
		Component comp = topPanel;
		if (comp != null)
		{
			// Width is set before asking for the preferred height, so the height is measured at
			// the final width cx.
			comp.setBounds(x, y, cx, comp.getHeight());
			int p = comp.getPreferredSize().height;
			comp.setBounds(x, y, cx, p);
			y += p;
		}

		comp = leftPanel;
		if (comp != null)
		{
			comp.setBounds(x, comp.getY(), cx, comp.getHeight());
			int p = comp.getPreferredSize().height;
			// The bottom strip's height comes off h, placing it at h - bottom; with h 700, bottom
			// 6 and height 24, it sits at y 670 and h becomes 676.
			h -= p;
			comp.setBounds(x, h - bottom, cx, p);
		}

		int cy = h - (y + bottom);

		// centerPanel and rightPanel are used without a null check, so rebuildLayout must have
		// built them before the first layout; each gets its height first, then its preferred
		// width.
		comp = centerPanel;
		comp.setBounds(x, y, comp.getWidth(), cy);
		int p = comp.getPreferredSize().width;
		comp.setBounds(x, y, p, cy);
		x += p;

		comp = rightPanel;
		comp.setBounds(comp.getX(), y, comp.getWidth(), cy);
		p = comp.getPreferredSize().width;
		// rightPanel is anchored to the right edge and navPanel fills the gap; w 1000, right 6 and
		// width 40 give rightX 954.
		int rightX = w - p - right;
		comp.setBounds(rightX, y, p, cy);

		comp = ctrl.navPanel;
		if (comp != null)
			comp.setBounds(x, y, rightX - x, cy);
	}

	// 在布局变更时，执行相关的重绘操作。
	@Override
	public void invalidate()
	{
		super.invalidate();

		int f = ComponentHelper.dialogState;
		// When dialogState bit 0x10 is set and systemConfig bit 2 is clear, bit 0x80 is set and
		// the wait becomes 3 ticks, or 0 when bit 0x20 is set.
		if ((f & 0x10) != 0
				&& (UIConstants.systemConfig & 2) == 0)
		{
			ComponentHelper.dialogState |= 0x80;
			GarbageCollectionHelper.setWaitTicks((f & 0x20) == 0 ? 3 : 0);
		}
	}

	// 基于当前的颜色组重绘系统的界面。
	@Override
	public void updateUIStyle()
	{
		AppContext2 ctrl = this.app;

		// appFlags bit 0x4000 suppresses all refreshing.
		if ((ctrl.appFlags & 0x4000) != 0)
			return;

		Color scheme = UIConstants.OBJECT_BACKCOLOR;

		if (AppContext2.platformMode == 1)
		{
			try
			{
				// Any error while colouring the parent, such as a missing parent, is ignored.
				this.getParent().setBackground(scheme);
			}
			catch (Throwable e)
			{}
		}

		int i = ctrl.docHost.controllers.length;
		// Each document controller receives apply(2, null), from last to first.
		while (i-- > 0)
			ctrl.docHost.controllers[i].apply(2, null);

		if (ctrl.getSheets() != null)
			ctrl.getSheets().refresh();

		if (ctrl.colorPalette != null)
			ctrl.colorPalette.reload();

		if (ctrl.fontCache != null)
			ctrl.fontCache.clear();

		if (AppContext2.globalListener != null)
			((UpdateUiListener)AppContext2.globalListener).updateUIStyle();

		if ((ctrl.appFlags & 4) != 0)
			UIConstants.writeForQuickStart();

		ctrl.frame.repaint();
		Window[] wins = ctrl.frame.getOwnedWindows();
		i = wins.length;
		while (i-- > 0)// 立即重绘所有显示中的子窗口。
		{
			Window item = wins[i];
			if (item.isShowing())
				item.repaint();
		}
	}

	@Override
	public boolean canExit(Object obj)
	{
		return app.windowManager.canClose(0);
	}

	// 切换到指定的面板类别，并激活该类别的第一个文档。
	@Override
	public void applyCategory(Object index)
	{
		// Any argument that is not an Integer selects mode -1.
		int mode = index instanceof Integer ? (Integer)index : -1;

		AppContext2 ctrl = app;

		int last = ctrl.tabIndex;

		// Compared before currentTab is overwritten, so it tells whether the category really
		// changed.
		boolean switched = (mode != ctrl.currentTab);

		ctrl.currentTab = mode;

		WorkbookDocument doc;
		ActionInfo info = null, first = null;

		ActionInfo[] controllers = ctrl.windowManager.windows;
		int i = 0, count = controllers.length;
		// Windows with no document or another view mode go to the back; the first matching window
		// in list order is activated.
		for (; i < count; i++)
		{
			info = controllers[i];
			doc = (WorkbookDocument)info.owner;
			if (doc == null || doc.viewMode != mode)
				info.toBack();
			else if (first == null)
				first = info;
		}
		if (first != null)
			ctrl.docHost.activate(first);

		// If the category changed but activation left tabIndex as it was, navPanel is relaid out
		// at that index.
		if (switched && last == ctrl.tabIndex)
			ctrl.navPanel.relayoutAt(last, 0);
	}

	// 尝试切换面板的编辑类别。
	@Override
	public boolean canApply(Object index)
	{
		// Null means the current tab; any other argument must be an Integer. With no targets the
		// switch is allowed, otherwise canCloseTargets decides.
		int mode = index == null ? app.currentTab : ((Integer)index).intValue();
		ActionInfo[] controllers = app.docHost.getTargets(mode);
		if (controllers.length == 0)
			return true;
		return app.docHost.canCloseTargets(controllers);
	}

	@Override
	protected void addImpl(Component comp, Object constraints, int index)
	{
		// Null components are ignored, so rebuildLayout's add(ctrl.statusBar) does nothing while
		// the status bar is null.
		if (comp == null)
			return;
		super.addImpl(comp, constraints, index);
	}
}
