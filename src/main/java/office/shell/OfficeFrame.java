package office.shell;

import emo.ebeans.ScreenUtil;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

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
		shell.initialize(null, null, 0, -2143121292);

		//启用窗口事件以处理关闭
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);

		//计算窗口大小
		Rectangle bounds = ScreenUtil.getBounds(0);
		// The window takes 3/4 of the screen with 1/8 margins; on a 1920-wide screen it is 1440
		// wide at x offset 240.
		int w = bounds.width * 3 >> 2;
		int h = bounds.height * 3 >> 2;
		this.setBounds(bounds.x + (bounds.width >> 3), bounds.y + (bounds.height >> 3), w, h);
		this.getContentPane().add(createContent());
	}

	//创建窗口内容。
	protected Component createContent()
	{
		return null;
	}
	
	//关闭窗口时退出。
	@Override
	protected void processWindowEvent(WindowEvent e)
	{
		// Normal processing runs first so listeners see the closing event before the exit.
		super.processWindowEvent(e);
		if (e.getID() == WindowEvent.WINDOW_CLOSING) 
			System.exit(0);
	}

	/**
	 * Runs once before any frame is built, so the UI constants are ready for the constructor.
	 */
	static
	{
		UIConstants.initialize(0);
		UIConstants.setAppType(1, 0);
	}
}
