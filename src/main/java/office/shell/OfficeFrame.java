/*
 * Base window that builds a global application context, takes the centred three quarters of screen
 * 0, fills its content pane from an overridable factory method and exits the JVM when closed. A
 * static helper forwards copies of key, mouse or focus events from a window's components to one
 * chosen component of that window.
 */
package office.shell;

import emo.ebeans.ScreenUtil;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * 窗口基类。
 *
 */
public class OfficeFrame extends JFrame
{
	public AppContext2 shell; //全局资源环境

	protected OfficeFrame(String title)
	{
		super(title);

		//初始化全局资源环境
		shell = new AppContext2();
		shell.init(null, null, 0, -2143121292);

		//启用窗口事件以处理关闭
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);

		//计算窗口大小
		Rectangle bounds = ScreenUtil.getBounds(0);
		// Width and height are three quarters of the screen, and the origin is moved in by one
		// eighth on each axis, which centres the frame; on a 1920x1080 screen at 0,0 this gives
		// 1440x810 at 240,135.
		int w = bounds.width * 3 >> 2;
		int h = bounds.height * 3 >> 2;
		this.setBounds(bounds.x + (bounds.width >> 3), bounds.y + (bounds.height >> 3), w, h);
		// createContent runs inside this constructor, before a subclass's own constructor body and
		// field initialisers, so an override cannot rely on fields the subclass sets.
		this.getContentPane().add(createContent());
	}

	//创建窗口内容。
	protected Component createContent()
	{
		return null;
	}
	
	/**
	 * Hands the events of the type (KeyEvent, MouseEvent or FocusEvent) that other components
	 * of the target's window receive on to the target as well, so that it sees them wherever
	 * the focus or the mouse is in that window.
	 */
	public static void registerEventTarget(final Class<? extends AWTEvent> type, final Component target) {
		long mask = KeyEvent.class.isAssignableFrom(type) ? AWTEvent.KEY_EVENT_MASK
				: MouseEvent.class.isAssignableFrom(type) ? AWTEvent.MOUSE_EVENT_MASK
				: FocusEvent.class.isAssignableFrom(type) ? AWTEvent.FOCUS_EVENT_MASK : 0;
		if (mask == 0 || target == null) {
			return;
		}
		Toolkit.getDefaultToolkit().addAWTEventListener(new AWTEventListener() {
			public void eventDispatched(AWTEvent e) {
				// Skipping events whose source is the target also stops the copies dispatched
				// below, which have the target as their source, from being forwarded again in an
				// endless loop.
				if (!type.isInstance(e) || !(e.getSource() instanceof Component) || e.getSource() == target) {
					return;
				}
				Component source = (Component) e.getSource();
				Window window = SwingUtilities.getWindowAncestor(target);
				if (window == null || SwingUtilities.getWindowAncestor(source) != window) {
					return;
				}
				if (e instanceof KeyEvent) {
					KeyEvent k = (KeyEvent) e;
					target.dispatchEvent(new KeyEvent(target, k.getID(), k.getWhen(), k.getModifiersEx(), k.getKeyCode(),
							k.getKeyChar(), k.getKeyLocation()));
				} else if (e instanceof MouseEvent) {
					target.dispatchEvent(SwingUtilities.convertMouseEvent(source, (MouseEvent) e, target));
				} else if (e instanceof FocusEvent) {
					FocusEvent f = (FocusEvent) e;
					target.dispatchEvent(new FocusEvent(target, f.getID(), f.isTemporary(), f.getOppositeComponent()));
				}
			}
		}, mask);
	}

	//关闭窗口时退出。
	@Override
	protected void processWindowEvent(WindowEvent e)
	{
		super.processWindowEvent(e);
		if (e.getID() == WindowEvent.WINDOW_CLOSING) 
			System.exit(0);
	}

	static
	{
		UIConstants.initialize(0);
		UIConstants.setAppType(1, 0);
	}
}
