/*
 * Builds a Swing task pane whose content is a CEF browser page and registers it with the
 * application's navigation panel, which then owns its placement, size and visibility. The
 * constructor runs init, which fetches the panel manager, creates the container panel and
 * schedules browser creation on the Swing event thread. Size and dock getters read the shared
 * manager rather than this component, and the setters change the manager's ratio.
 */
package vba.office;

import emo.system.AppContext2;
import emo.system.NavigationPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.cef.CefApp;
import org.cef.CefClient;
import org.cef.browser.CefBrowser;
import org.cef.browser.CefMessageRouter;

import vba.jsapi.JCefHandler;
import vba.jsapi.JavaScriptResponseWaiter;

/**
 * 表示 Office 应用程序的任务窗格。 窗格内容由 CEF 浏览器显示。
 */
public class TaskPane extends JTabbedPane {

	private static final long serialVersionUID = 1L;
	private static final short clsid = 10128;
	private AppContext2 mainControl;
	private int paneID = 0;
	private int index = -1;
	private String url;
	private String taskPaneName;
	private JPanel jPanel;
	/**
	 * Stays null until the event-thread task in init runs, and stays null for good if no CefApp is
	 * available.
	 */
	private CefBrowser browser;
	private CefApp cefApp;
	NavigationPanel taskPaneManager;
	String pluginName;
	
	public TaskPane(AppContext2 mainControl, String vbaUrl, String taskPaneName, String pluginName) {
		// Must be assigned before init, which reads the panel manager from this context.
		this.mainControl = mainControl;
		init(vbaUrl, taskPaneName);
		url = vbaUrl;
		this.taskPaneName = taskPaneName;
		this.pluginName = pluginName;
	}
	
	private void init(String url, String taskPaneName) {
		taskPaneManager = mainControl.getTaskPaneManager();
		if (taskPaneName == null) {
			// The empty fallback only affects the label registered below; the field set in the
			// constructor keeps a null name.
			taskPaneName = "";
		}
		// 加载网页
		if (jPanel == null) {
			jPanel = new JPanel();
			jPanel.setLayout(new BorderLayout());
		}
		if (browser == null) {
			cefApp = JCefHandler.getCefApp();
			if (cefApp != null) {
				SwingUtilities.invokeLater(() -> {
						CefClient cefClient = cefApp.createClient();
						cefClient.addFocusHandler(new TaskPaneFocusHandler(this));
						JavaScriptResponseWaiter responseWaiter = new JavaScriptResponseWaiter();
						CefMessageRouter messageRouter = CefMessageRouter.create();
						messageRouter.addHandler(responseWaiter, true);
						cefClient.addMessageRouter(messageRouter);
						browser = cefClient.createBrowser(url, false, false);
						jPanel.add(browser.getUIComponent(), BorderLayout.CENTER);
						jPanel.revalidate();
				});
			}
		} else {
			browser.loadURL(url);
		}
		JButton hiddenButton = new JButton();
		hiddenButton.setPreferredSize(new Dimension(1, 1));
		hiddenButton.setOpaque(true);
		hiddenButton.setBorder(null);
		hiddenButton.setContentAreaFilled(false);
		hiddenButton.setFocusPainted(false);
		jPanel.add(hiddenButton, BorderLayout.NORTH);
		Object[] ch = new Object[] { jPanel, taskPaneName };
		// The index returned here is what showLeft and hasPanel later use to address this pane.
		index = taskPaneManager.registerItem(ch, true);
		// paneID starts at 0 per instance, so getId returns 1 after construction unless setId
		// changes it.
		paneID++;
	}
	
	/**
	 * 获取或设置任务窗格位置。 读写MsoCTPDockPosition。
	 */
	public int getDockPosition() {
		return taskPaneManager.style;
	}
	public void setDockPosition(int dockPosition) {
		// Each call resets the size ratio to 0.25 along with the new dock position.
		taskPaneManager.setRatio(-1, dockPosition, 0.25f);
	}
	
	/**
	 * 获取任务窗格的高度。
	 */
	@Override
	public int getHeight() {
		return taskPaneManager.getHeight();
	}
	public void setHeight(int height) {
		
	}
	
	/**
	 * 获取任务窗格的宽度。 获取和设置单。
	 */
	@Override
	public int getWidth() {
		return taskPaneManager.getWidth();
	}
	public void setWidth(int width) {
		float currentWidth = taskPaneManager.getWidth();
		int style = taskPaneManager.style;
		// Float division of the requested width by the manager's current width, e.g. 300 over 400
		// gives a ratio of 0.75 at the current dock style.
		taskPaneManager.setRatio(-1, style, width / currentWidth);
		taskPaneManager.doLayout();
		taskPaneManager.revalidate();
	}
	
	public int getId() {
		return paneID;
	}
	public void setId(int id) {
		paneID = id;
	}
	
	@Override
	public boolean isVisible() {
		return taskPaneManager.hasPanel(index);
	}
	@Override
	public void setVisible(boolean visible) {
		taskPaneManager.showLeft(index, visible);
	}
	
	/**
	 * 该方法删除自定义任务窗格。
	 */
	public void delete() {
		taskPaneManager.registerItem(jPanel, false);//删除
		taskPaneManager.updateToolbar(null);
	}
	
	/**
	 * 该方法导航到该任务窗格的 url。
	 * 
	 * @param url 请指定要导航到的 url。
	 */
	public void navigate(String url) {
		// Before the browser exists the call is ignored and the stored url is not changed.
		if (browser != null) {
			browser.loadURL(url);
			taskPaneManager.showLeft(index, true);
			taskPaneManager.doLayout();
			taskPaneManager.revalidate();
		}
	}
	
	/**
	 * 在任务窗格中返回检索当前导航到的地址；浏览器尚未创建时返回初始地址。
	 */
	public String getUrl() {
		if (browser == null) {
			return url;
		}
		return browser.getURL();
	}
	
	/**
	 * 检索任务窗格的名称。
	 */
	public String getTaskPaneName() {
		return taskPaneName;
	}
}
