/*
 * Switches the application window into and out of full screen in one of two ways: through the main
 * control's own full-screen mode, or by moving the navigation panel into a borderless,
 * screen-sized JFrame and later moving it back. Entering saves the old frame, its bounds, the
 * panel's parent container, the task pane and window-tab visibility, and the toolbars it hides;
 * leaving restores them from those same fields, so an exit only restores what an earlier entry
 * saved. Two action instances bound to toolbar or ribbon controls, and the Escape key on the input
 * component, all lead to setFullScreenVisible, which ends by queuing a FullScreenEventFireTask on
 * the Swing event thread.
 */
package application;

import application.commandbars.CommandBar;
import application.commandbars.CommandBarControl;
import application.commandbars.EIOAction;
import application.event.ApplicationListener;
import application.ribbon.RibbonControl;
import application.ribbon.RibbonTab;
import application.util.Utilities;

import java.awt.Container;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

/**
 * 内部全屏显示
 */
public class FullScreen implements java.awt.event.KeyListener {
	IApplication iapp;

	/**
	 * Holds FULLSCREEN_OFFICE or FULLSCREEN_FRAME; isFullScreen returns false for any other value.
	 */
	private int fullScreenType;

	public static final int FULLSCREEN_OFFICE = 0;
	public static final int FULLSCREEN_FRAME = 1;

	public final String FULL_SCREEN = "全屏显示";
	public final String FULLSCREEN_TAB = "全屏";
	public final String VIEW_TAB = "视图";

	/**
	 * Set to true on a ribbon-view entry and not cleared anywhere in this class, so later calls
	 * keep updating the ribbon tab and file menu.
	 */
	private boolean isRibbon = false;

	/**
	 * The last flag passed to setFullScreenVisible; only isFullScreen reads it, and only for the
	 * frame type.
	 */
	private boolean fullScreen = false;

	/**
	 * oldFrame, oldRec and oldContainer are filled on entry and read on exit to put the frame and
	 * the navigation panel back.
	 */
	private Frame oldFrame;

	private Rectangle oldRec;

	private Container oldContainer;

	/**
	 * Visibility captured before entry hides these, so exit can reapply the earlier state.
	 */
	private boolean showTaskPanel;
	private boolean showWindowTab;

	/**
	 * The borderless full-screen frame; it is set back to null when full screen is left.
	 */
	private JFrame newFrame;
	/**
	 * Toolbar IDs that were visible and were hidden by the last office-type entry; exit shows each
	 * one again.
	 */
	private java.util.Vector visibleBars = new java.util.Vector();
	/**
	 * Toolbar IDs that entry never hides.
	 */
	private int[] otherToolbarIDs = { 8, 21, 22, 32, 33, 34, 44, 58, 59 };

	EIOAction fullScreenAction, cancelScreenAction;

	/**
	 * Whether the full-screen command bar was already visible at entry; if it was,
	 * setFullScreenVisible leaves its visibility alone.
	 */
	private boolean fullScreenBar = false;

	/**
	 * Registered on the first entry only and removed by dispose.
	 */
	ApplicationListener applicationListener = null;

	/**
	 * The constructor builds the bars at once, so the application's command bars or ribbon view
	 * and main control must already exist.
	 */
	public FullScreen(IApplication app, int type) {
		this.iapp = app;
		this.fullScreenType = type;
		initFullScreenBar();
	}

	public int getType() {
		return fullScreenType;
	}

	/**
	 * In view type 1 this adds a hidden toolbar with enter and exit controls and points the view
	 * bar's control 102 at the enter action's ID. In other view types it binds the enter action to
	 * the full-screen control on the view ribbon tab, if one exists. Each call also adds this
	 * object as a key listener on the input component.
	 */
	protected void initFullScreenBar() {
		((Application2) iapp).writeDebugLog("FullScreenAction::initFullScreenBar()::fullScreenType=" + fullScreenType);
		((Application2) iapp).writeDebugLog("FullScreenAction::initFullScreenBar()::ViewType=" + iapp.getViewType());
		// The actions are created once, so a later call from setFullScreenVisible reuses the same
		// pair.
		if (fullScreenAction == null) {
			fullScreenAction = new FullScreenAction(true);
			cancelScreenAction = new FullScreenAction(false);
		}
		if (iapp.getViewType() == 1) {
			CommandBar cbar = iapp.getCommandBars().addToolBar(FULL_SCREEN);
			CommandBarControl cbc = cbar.getControls().add(1, 1, 0, FULL_SCREEN);
			int id = Utilities.translateID(0xfe);
			cbc.setAction(id, fullScreenAction);

			cbc = cbar.getControls().add(2, 2, 0, "关闭全屏显示");
			cbc.setAction(Utilities.translateID(0xfd), cancelScreenAction);

			// Exit starts disabled; setFullScreenVisible later sets enter to !bool and exit to
			// bool.
			cancelScreenAction.setEnabled(false);
			cbar.setVisible(false);

			CommandBar viewBar = iapp.getCommandBars().getCommandBar("view");
			if (viewBar != null) {
				CommandBarControl viewBarControl = viewBar.getControls().getControlByID(102);
				if (viewBarControl != null) {
					// The view bar control gets only the ID, which is the same one given to the
					// enter action.
					viewBarControl.setAction(id);
				}
			}
		} else {
			RibbonTab tab = iapp.getRibbonView().getTabs().getTab(VIEW_TAB);
			if (tab != null) {
				RibbonControl control = tab.findControl(FULLSCREEN_TAB);
				((Application2) iapp).writeDebugLog("FullScreenAction::initFullScreenBar()::control="+control);
				if (control != null) {
					control.setAction(Utilities.translateID(0xfe), fullScreenAction);
					fullScreenAction.setEnabled(true);
					((Application2) iapp).writeDebugLog("FullScreenAction::initFullScreenBar()::fullScreenAction.setEnabled(true)");
				}
			}
		}
		iapp.getMainControl().inputComponent.addKeyListener(this);
	}

	/**
	 * Appends a hidden ribbon tab with one control bound to the exit action; setFullScreenVisible
	 * creates it lazily the first time it needs it, then shows the tab during full screen and
	 * hides it afterwards.
	 */
	public void initRibbonTab() {
		RibbonTab tab = iapp.getRibbonView().getTabs().appendTab(1,
				FULLSCREEN_TAB);
		RibbonControl control = tab.getGroups().appendGroup(1).getControls().appendControl(1, 1, "关闭全屏显示");

		control.setSize(1);
		control.setIcon(5276);
		control.setAction(Utilities.translateID(0xfd), cancelScreenAction);

		tab.setVisible(false);
	}

	/**
	 * 设置全屏方式
	 * 
	 * @param bool
	 *            true 全屏 false 缺省
	 */
	public void setFullScreenVisible(boolean bool) {
		((Application2) iapp).writeDebugLog("FullScreen::setFullScreenVisible(" + bool + ")");
		((Application2) iapp).writeDebugLog("FullScreen::setFullScreenVisible()::isActionEnable(84)=" + iapp.isActionEnable(84));
		// This is read before the office-type entry hides the window tab, so exit can restore it.
		if (bool) {
			showWindowTab = ((Application2) iapp).isWindowTabVisible();
		}
		// When action 84 is enabled, the office type only toggles the main control's mode (1 on, 0
		// off) and no frame swap or saved state is used; the fullScreen field is still updated
		// below.
		if (iapp.isActionEnable(84)) {
			if (fullScreenType == FULLSCREEN_OFFICE) {
				iapp.getMainControl().setFullScreenMode(bool ? 1 : 0);
			}
		} else {
			if (fullScreenType == FULLSCREEN_OFFICE) {
				iapp.getMainControl().a3(bool);
			}
			if (!bool) {
				if (newFrame != null) {

					// Detaches the navigation panel from the borderless frame before disposing it,
					// then reattaches the panel to the container it was taken from.
					newFrame.getContentPane().remove(iapp.getMainControl().navPanel);
					newFrame.setVisible(false);
					newFrame.dispose();
					newFrame = null;
				}
				// Restoration runs only if an entry saved a frame; the saved location and size are
				// applied after the frame is shown again.
				if (oldFrame != null) {
					iapp.setMainframe(oldFrame);
					oldContainer.add(iapp.getMainControl().navPanel);
					iapp.setMainFrameStatus(JFrame.NORMAL);
					oldFrame.setVisible(true);
					oldFrame.validate();
					oldFrame.repaint();
					oldFrame.setLocation(oldRec.x, oldRec.y);
					oldFrame.setSize(oldRec.width, oldRec.height);
				}

				iapp.setTaskPanelVisible(-1, showTaskPanel);

				if (!bool) {
					iapp.setWindowTabVisible(showWindowTab);
				}

				// needDock is set to false around each re-show and set back to true after it.
				for (int i = 0; i < visibleBars.size(); i++) {
					((Application2) iapp).needDock = false;
					iapp.setToolbarVisible(((Integer) visibleBars.get(i)).intValue(), true);
					((Application2) iapp).needDock = true;
				}
			} else {
				// Guarded so that repeated entries register the status listener only once.
				if (applicationListener == null) {
					applicationListener = new FullScreenStatusListener(this);
					iapp.addApplicationListener(applicationListener);
				}
				// For view type 1, this remembers whether the full-screen bar was already visible;
				// if the bar is missing, it is rebuilt.
				if (iapp.getViewType() == 1) {
					CommandBar cbar = iapp.getCommandBars().getCommandBar(FULL_SCREEN);
					if (cbar != null) {
						this.fullScreenBar = cbar.isVisible();
					} else {
						initFullScreenBar();
					}
					// Scans toolbar IDs 0 to 57 and skips the excluded ones. For example, if
					// toolbars 5 and 8 are visible, 5 is hidden and recorded, while 8 is left as
					// it is.
					if (fullScreenType == FULLSCREEN_OFFICE) {
						java.util.Vector os = new java.util.Vector();
						for (int i = 0; i < otherToolbarIDs.length; i++) {
							os.add(Integer.valueOf(otherToolbarIDs[i]));
						}
						// Cleared first so that exit shows only the bars that this entry hid.
						visibleBars.clear();
						for (int i = 0; i < 58; i++) {
							if (!os.contains(Integer.valueOf(i))) {
								if (iapp.isToolbarVisible(i)) {
									visibleBars.add(Integer.valueOf(i));
									iapp.setToolbarVisible(i, false);
								}
							}
						}
					}
				} else {
					isRibbon = true;
				}

				// The frame, its bounds and the panel's parent are captured before the panel is
				// removed, since exit needs all three.
				oldFrame = iapp.getMainFrame();
				oldRec = oldFrame.getBounds();
				oldContainer = iapp.getMainControl().navPanel.getParent();
				oldContainer.remove(iapp.getMainControl().navPanel);

				// An undecorated frame at (0,0), sized to the screen, replaces the main frame
				// while full screen is active.
				newFrame = new JFrame();
				newFrame.setUndecorated(true);
				newFrame.getRootPane().setWindowDecorationStyle(JRootPane.NONE);
				newFrame.setLocation(0, 0);
				newFrame.setSize(Toolkit.getDefaultToolkit().getScreenSize());
				iapp.setMainframe(newFrame);
				iapp.getMainControl().componentHelper.registerFrame(newFrame);
				newFrame.getContentPane().add(iapp.getMainControl().navPanel);
				if (fullScreenType == FULLSCREEN_OFFICE) {
					// Task pane visibility is taken from the currently selected panel; when it is
					// shown, all panes are hidden by passing index -1.
					int i = iapp.getTaskPanelManager().getSelectedPanelID();
					showTaskPanel = iapp.isTaskPaneVisible(i);
					if (showTaskPanel) {
						iapp.setTaskPanelVisible(-1, false);
					}
					iapp.setWindowTabVisible(false);
				}
				newFrame.setVisible(true);
				if (isRibbon) {
					new Thread(new FullScreenToolbarUpdateTask(this)).start();
				}
			}
			// Enter is disabled and exit enabled while in full screen, and the reverse on exit.
			if (fullScreenAction != null) {
				fullScreenAction.setEnabled(!bool);
				cancelScreenAction.setEnabled(bool);
			}

			CommandBar cbar = iapp.getCommandBars().getCommandBar(FULL_SCREEN);
			if (cbar != null) {
				// The bar follows the full-screen state only when it was not already visible
				// before entry.
				if (!this.fullScreenBar) {
					cbar.setVisible(bool);
				}
			}
			cbar = iapp.getCommandBars().getCommandBar(FULLSCREEN_TAB);
			if (cbar != null) {
				cbar.setVisible(false);
			}
			// The ribbon tab is created on first use; file menu control 19 is disabled during full
			// screen.
			if (isRibbon) {

				RibbonTab tab = iapp.getRibbonView().getTabs().getTab(FULLSCREEN_TAB);
				if (tab == null) {
					initRibbonTab();
					tab = iapp.getRibbonView().getTabs().getTab(FULLSCREEN_TAB);
				}
				if (tab != null) {
					tab.setVisible(bool);
				}
				RibbonControl control = iapp.getRibbonView().getFileMenu().findControl(19);
				if (control != null) {
					control.setEnabled(!bool);
				}
			}
		}
		// Recorded in both branches, so isFullScreen for the frame type reflects the last request.
		fullScreen = bool;
		// Deferred with invokeLater so the task runs after the current event has been handled.
		SwingUtilities.invokeLater(new FullScreenEventFireTask(this));
	}

	/**
	 * The office type asks the main control; the frame type uses the recorded flag.
	 */
	public boolean isFullScreen() {
		if (fullScreenType == FULLSCREEN_OFFICE) {
			return iapp.getMainControl().isFullScreen();
		}
		if (fullScreenType == FULLSCREEN_FRAME) {
			return fullScreen;
		}
		return false;
	}

	/**
	 * The listener is removed first; then full screen is left only if it is active.
	 */
	public void dispose() {

		if (applicationListener != null) {
			iapp.removeApplicationListener(applicationListener);
			applicationListener = null;
		}

		if (isFullScreen()) {
			setFullScreenVisible(false);
		}
	}

	public JFrame getFrame() {
		return newFrame;
	}

	/**
	 * One instance enters full screen and the other leaves it; `on` picks which.
	 */
	class FullScreenAction extends EIOAction {

		boolean on;

		public FullScreenAction(boolean value) {
			on = value;
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			setFullScreenVisible(on);
		}

	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

	/**
	 * Escape always requests exit, whether or not full screen is active.
	 */
	@Override
	public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
			((Application2) iapp).writeDebugLog("FullScreen::keyPressed()::code=KeyEvent.VK_ESCAPE");
			setFullScreenVisible(false);
			((Application2) iapp).writeDebugLog("FullScreen::keyPressed()::end.");
		}
	}

	@Override
	public void keyReleased(KeyEvent e) {
	}

}
