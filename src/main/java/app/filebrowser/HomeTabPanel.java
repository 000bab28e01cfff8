/*
 * Shows a web page inside a tab panel by picking one slot of the shared browser array in
 * RecentPanel according to a mode, and building that slot's URL from the service addresses and the
 * login tokens. The constructor starts a background browser-init task when the browser factory
 * supports it, and builds the UI at once only in standalone use; otherwise applyCategory builds it
 * later. buildUi puts a coloured header (mode 0 only) above a content panel and then calls
 * navigate, which loads the URL and attaches that browser's component. appFrame and browserIndex
 * are static, so the most recent constructor and navigate call decide what the static helpers act
 * on.
 */
package app.filebrowser;

import emo.ebeans.EButton;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;
import emo.system.AppConfig;
import emo.system.AppContext2;
import emo.system.ImageLoader;
import emo.system.PageView;
import emo.system.TabItem;
import emo.system.browser.BrowserCookie;
import emo.system.browser.BrowserUtil;
import emo.system.browser.JxBrowser;
import emo.system.browser.YozoBrowserFactory;
import emo.system.browser.YozoScriptObject;

import app.cloud.account.CloudAccount;
import app.cloud.account.LoginDialog;
import app.template.ui.Theme;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/*
 * 内嵌浏览器页面面板
 */
public class HomeTabPanel extends PageView implements ActionListener {

	/**
	 * skillUrl is computed from this value once, at class load, so assigning serverUrl later does
	 * not change skillUrl.
	 */
	public static String serverUrl = AppConfig.get(11);
	public static String pdfUrl = CloudAccount.serviceUrl.replaceFirst("newwww.", "newpdf.").replaceFirst("www.", "pdf.") + "/site/home?appfrom=1";
	public static String webBaseUrl = CloudAccount.serviceUrl;
	public static String skillUrl = serverUrl + "/office/skill";

	
	
	private EButton backButton;
	private ELabel iconLabel;
	private ELabel titleLabel;
	private EPanel headerPanel;
	private EPanel contentPanel;

	/**
	 * Shared by every instance and by the static helpers; each constructor overwrites it.
	 */
	static AppContext2 appFrame = null;
	private boolean standalone;
	private RecentPanel parentHolder;
	private String customUrl = null;

	/** 0：表格， 1：文字   2：简报 3:集成文档*/
	private int type;
	/** logo*/
	private int iconId;
	/** 标题*/
	private String title;
	
	/** 0:模板页  1:办公首页 2:网盘客户端 3:PDF 4:技能 5、6:会员 7:个人页 8:自定义地址 */
	private int mode = -1;
	/**
	 * Slot in RecentPanel.browsers chosen by the last navigate call on any instance; it stays -1
	 * until the first call.
	 */
	private static int browserIndex = -1;

	/**
	 * When set, buildUi attaches the browser without loading a URL.
	 */
	private static boolean loadDisabled = false;
	
	public HomeTabPanel(AppContext2 appFrame, int mode) {
		this(appFrame, mode, -1, null);
	}
	public HomeTabPanel(AppContext2 appFrame, int mode, String customUrl) {
		this(appFrame, mode, -1, customUrl);
	}

	public HomeTabPanel(AppContext2 appFrame, int mode, int type, String customUrl){
		this(appFrame, null, mode, type, false, customUrl );
	}
	public HomeTabPanel(AppContext2 appFrame, int mode, int type){
		this(appFrame, null, mode, type, false, null );
	}

	protected HomeTabPanel(AppContext2 appFrame, RecentPanel parentHolder, int mode, int type, boolean standalone, String customUrl){
		super(null);
		this.appFrame = appFrame;
		this.type = type;
		this.standalone = standalone;
		this.parentHolder = parentHolder;
		this.mode = mode;
		this.customUrl = customUrl;
		// 在后台线程中初始化浏览器
		if(YozoBrowserFactory.isSupportYozoBrowser()){

			// The task runs on its own thread, so the browsers may not exist yet when navigate
			// runs; navigate waits once for 100 ms and otherwise attaches nothing.
			Thread t = new Thread(new BrowserInitTask(this));
			t.setPriority(Thread.MAX_PRIORITY);
			t.start();
		}
		
		// Non-standalone panels skip this step and get their UI when applyCategory is called.
		if(standalone){
			if(mode == 0)
				setTypeInfo();
			buildUi();	
		}
	}
	
	/**
	 * 根据类型设置相关信息
	 */
	private void setTypeInfo(){
		// Any type outside 0 to 2, including the default -1, falls to the last case.
		switch (type) {
		case 0://表格
			iconId = 8209;
			title = "表格";
			break;
		case 1://文字
			iconId = 8210;
			title = "文字";
			break;
		case 2://简报
			iconId = 8211;
			title = "简报";
			break;
		default:
			iconId = 8212;
			title = "集成文档";
			break;
		}
	}

	/**
	 * This runs again from setType and applyCategory, so components are created only once and
	 * reused, and each run re-adds them to the cleared panel.
	 */
	private void buildUi(){

		if (this.mode == 0) {
			if (headerPanel == null) {
				this.headerPanel = new EPanel();
				this.headerPanel.setOpaque(true);
			}

			// Theme.typeColors is indexed only for types 0 to 2; every other type uses the default
			// colour.
			if (type >= 0 && type <= 2)
				headerPanel.setBackground(Theme.typeColors[type]);
			else
				headerPanel.setBackground(Theme.defaultColor);
			add(headerPanel);

			if (backButton == null) {
				backButton = new EButton("");
				backButton.setForeground(Color.WHITE);
				backButton.setIcon(ImageLoader.getIcon(8222));
				backButton.setUI(new CenteredButtonUI(this));
				backButton.addActionListener(this);
			}

			if (iconLabel == null)
				iconLabel = new ELabel("");

			iconLabel.setIcon(ImageLoader.getIcon(iconId));

			if (titleLabel == null) {
				titleLabel = new ELabel(title);
				titleLabel.setFont(AppStyles.titleFont);
				titleLabel.setForeground(Color.WHITE);
			}

			titleLabel.setText(title);

			headerPanel.add(backButton);
			headerPanel.add(iconLabel);
			headerPanel.add(titleLabel);
		}

		if(contentPanel == null){
			contentPanel = new EPanel();
			contentPanel.setOpaque(true);
			contentPanel.setBackground(Color.white);
		}

		add(contentPanel);
		// Mode 2 without a logged-in user opens the login dialog first, and loads the page only if
		// user properties exist once the dialog is created.
		if(loadDisabled){
			navigate(false);
		}else if(CloudAccount.getUserProperties() == null && mode == 2){
			new LoginDialog(appFrame, appFrame.getFrame(), true);
			if(CloudAccount.getUserProperties() != null)
				reload();
		}else
			reload();
	}

	/**
	 * removeAll clears both panels from this view so that buildUi can add them again with the new
	 * type's icon and title.
	 */
	public void setType(int type){
		removeAll();
		this.type = type;
		setTypeInfo();
		buildUi();
		doLayout();
		repaint();
		
	}
	
	/**
	 * 刷新
	 */
	public void reload(){
		navigate(true);
	}
	
	/**
	 * With isloadurl false the browser component is attached but no URL is loaded; mode 4 always
	 * loads.
	 */
	public void navigate(boolean isloadurl){
		if(mode==4)
			isloadurl=true;
		if(contentPanel != null){
			contentPanel.setLayout(new BorderLayout());
			String url="";
			// The value from before this call tells whether a browser was attached already: at -1
			// the component is simply added, otherwise the content is cleared so that only one
			// browser shows.
			int lastBrowserIndex = browserIndex;
			if (mode == 0) {

				int tmpType = type > 2 ? -1 : type;
				String partStr = "";

				partStr = tmpType == 0 ? "excel" : tmpType == 1 ? "word" : tmpType == 2 ? "ppt" : "home";
				String replaceKey = "";

				replaceKey = "/staticA";
				String baseUrl = CloudAccount.serviceUrl.replace(replaceKey, "");
				if (baseUrl != null && baseUrl.endsWith("/")) {
					url = baseUrl + "template_site/" + partStr + "?app=office";
				} else {
					url = baseUrl + "/template_site/" + partStr + "?app=office";
				}
				try {
					// Blocks the calling thread for half a second; an interruption is swallowed.
					Thread.sleep(500);
				} catch (InterruptedException ex) {
					
				}
				browserIndex = 0;

			} else if (this.mode == 1) {

				// Stays empty when nobody is logged in, so the URL ends with "token=".
				String webToken = "";

				if (CloudAccount.getUserProperties() != null)
					webToken = CloudAccount.getUserProperties().getProperty("webToken");

				String replaceKey = "";

				replaceKey = "/staticA";

				String baseUrl = serverUrl.replace(replaceKey, "");
				if (baseUrl != null && baseUrl.endsWith("/")) {
					url = baseUrl + "office/indexS.do?token=" + webToken;
				} else {
					url = baseUrl + "/office/indexS.do?token=" + webToken;
				}

				browserIndex = 2;
			} else if (this.mode == 2) {

				String webToken = "";

				if (CloudAccount.getUserProperties() != null)
					webToken = CloudAccount.getUserProperties().getProperty("webToken");

				// No slash is inserted here, so webBaseUrl must end with "/" for the path to be
				// well formed.
				url = webBaseUrl + "staticA/clientMain.do?token="+webToken;
				browserIndex = 1;

				if(YozoBrowserFactory.isSupportYozoBrowser() && !YozoBrowserFactory.isLoongnix()){
					JxBrowser browser = (JxBrowser)RecentPanel.browsers[browserIndex];
					browser.overrideDialog();
				}

			} else if (this.mode == 3) { //PDF浏览器
				url = pdfUrl.replace("/staticA", "").replace("//", "/");
				if (url.indexOf("http:/") != -1) {
					url = url.replace("http:/", "http://");
				} else if (url.indexOf("https:/") != -1) {
					url = url.replace("https:/", "https://");
				}
				browserIndex = 3;
			} else if (this.mode == 4) { //技能中心
				url = skillUrl;
				browserIndex = 4;
			} else if (this.mode == 5) {//会员
				// Modes 5 and 6 build the same URL but load it into different browser slots.
				String baseUrl = CloudAccount.serviceUrl.replaceFirst("newwww." , "newvip.").replaceFirst("www.", "vip.");
				baseUrl = baseUrl.replace("/staticA", "");
				if (baseUrl != null && !baseUrl.endsWith("/")) {
					baseUrl = baseUrl + "/";
				}
				url = baseUrl + "special/index?auth=" + CloudAccount.fetchAccessToken();
				browserIndex = 5;

			}else if (this.mode == 6) {
				String baseUrl = CloudAccount.serviceUrl.replaceFirst("newwww." , "newvip.").replaceFirst("www.", "vip.");
				baseUrl = baseUrl.replace("/staticA", "");
				if (baseUrl != null && !baseUrl.endsWith("/")) {
					baseUrl = baseUrl + "/";
				}
				url = baseUrl + "special/index?auth=" + CloudAccount.fetchAccessToken();
				browserIndex = 6;

			}else if (this.mode==7){
				String baseUrl=CloudAccount.serviceUrl.replaceFirst("newwww.","newauth.").replaceFirst("www.","auth.");
				baseUrl=baseUrl.replace("/staticA", "");
				if (baseUrl != null && !baseUrl.endsWith("/")) {
					baseUrl = baseUrl + "/";
				}
				url = baseUrl + "pcoffice/personal";
				browserIndex=7;
			}
			else if (  mode == 8) {
				// Null when the panel was built by a constructor without customUrl.
				url = customUrl;
				browserIndex = 8; 
			}
			
			try {


				// Only slot 1 (mode 2) gets the cookies, and only when exactly three exist, read
				// in order as access token, refresh token and session id; "&" relies on the URL
				// already holding a query.
				if(BrowserCookie.getCookies() != null && browserIndex == 1){
					String[] cookies = BrowserCookie.getCookies();
					if (cookies != null && cookies.length == 3){
						url += "&access_token=" + cookies[0] + "&refresh_token=" + cookies[1] + "&JSESSIONID=" + cookies[2];
					}
				}

				// Download handling is set up only for slots 0 and 2, the template and office-home
				// pages.
				if (browserIndex == 0 || browserIndex == 2) {
					BrowserUtil.initDownloadHandler(appFrame, RecentPanel.browsers[browserIndex], type);
				}

				if (RecentPanel.browsers == null)
					Thread.sleep(100);

				if (RecentPanel.browsers != null && RecentPanel.browsers[browserIndex] != null) {

					if(isloadurl)
						RecentPanel.browsers[browserIndex].loadUrl(url);

					if(lastBrowserIndex == -1){
						contentPanel.add(RecentPanel.browsers[browserIndex].getComponent());
					}else{
						contentPanel.removeAll();
						contentPanel.add(RecentPanel.browsers[browserIndex].getComponent());
					}

				}

				doLayout();
			} catch (Exception e) {
				// On any failure the browser component is replaced by a fixed placeholder image.
				if (RecentPanel.browsers != null && RecentPanel.browsers[browserIndex] != null) {
					contentPanel.remove(RecentPanel.browsers[browserIndex].getComponent());
                    ELabel bgLabel = new ELabel(ImageLoader.getIcon(8229));
                    contentPanel.add(bgLabel, BorderLayout.CENTER);
				}

			}
		}
	}
	
	/**
	 * Refreshes the layout and always accepts the switch.
	 */
	@Override
	public boolean canApply(Object cookie) {
		doLayout();
		return true;
	}

	/**
	 * setTypeInfo runs whatever the mode, but only mode 0 shows its icon and title.
	 */
	@Override
	public void applyCategory(Object cookie) {
		setTypeInfo();
		buildUi();
	}

	@Override
	public boolean canExit(Object cookie) {
		return true;
	}
	
	/**
	 * In mode 0 this needs buildUi to have run, since it reads the back button's icon; the content
	 * panel takes all the height below the header.
	 */
	public void doLayout(){
		super.doLayout();
		int w = getWidth();
		int h = getHeight();
		int y = 0;
		if (mode == 0) {
			// Example: headerPadding 10 and a 32-pixel back icon make a 42-pixel header; the title
			// is centred vertically at (42 - font height) / 2.
			y = Theme.headerPadding + backButton.getIcon().getIconHeight();
			int offset = UIConstants.DPIAdjust(20);
			backButton.setBounds(offset, Theme.headerPadding / 2,
					backButton.getIcon().getIconWidth(), backButton.getIcon().getIconHeight());
			offset += backButton.getIcon().getIconWidth() + UIConstants.DPIAdjust(20);

			iconLabel.setBounds(offset, (y - backButton.getIcon().getIconHeight()) / 2,
					iconLabel.getIcon().getIconWidth(), backButton.getIcon().getIconHeight());

			offset += iconLabel.getIcon().getIconWidth() + UIConstants.DPIAdjust(10);

			int th = getFontMetrics(AppStyles.titleFont).getHeight();

			titleLabel.setBounds(offset, (y - th) / 2, UIConstants.DPIAdjust(120), th);

			headerPanel.setBounds(0, 0, w, y);
		}
		if (contentPanel != null) {
			contentPanel.setBounds(0, y, w, h - y);
			contentPanel.updateUI();
		}

	}

	/**
	 * The back button blanks slot 0, the template browser, before leaving; any action then returns
	 * to the parent's state 0 or switches the tab away.
	 */
	public void actionPerformed(ActionEvent e) {
		if(e.getSource() == backButton){
			if(RecentPanel.browsers != null && RecentPanel.browsers.length > 0 && RecentPanel.browsers[0] != null){
				RecentPanel.browsers[0].loadUrl("about:blank");
			}
		}
		if(standalone){
			parentHolder.setState(0, -1);
		}else{
			appFrame.tabManager.switchTo(null, null);
		}
	}
	
	
    /**
     * Uses the static browserIndex from the last navigate; the page loads only when cookies exist
     * and that index is 1, and any exception is discarded.
     */
    public static void loadClientMain() {
        if (RecentPanel.browsers == null) {
            return;
        }
    	try{
    		
    	
			String url = "";
			
			String webToken = "";
			
			if(CloudAccount.getUserProperties() != null){
				webToken = CloudAccount.getUserProperties().getProperty("webToken");
			}
    		
			url = webBaseUrl +"office/clientMain.do?token=" +webToken;
			if(BrowserCookie.getCookies() != null && browserIndex == 1){
				String[] cookies = BrowserCookie.getCookies();
				if (cookies != null && cookies.length == 3)
					url += "&access_token=" + cookies[0] + "&refresh_token=" + cookies[1] + "&JSESSIONID=" + cookies[2];

    		RecentPanel.browsers[browserIndex].loadUrl(url);
			}
		} catch (Exception e) {}
    }
	
	/**
	 * Hides the tab-manager entry found by its label; nothing happens before a constructor has set
	 * appFrame.
	 */
	public static void removeToolItem(){
		if (appFrame != null && appFrame.tabManager != null) {
			TabItem item = appFrame.tabManager.findEntry("优云");
			if(item != null)
				appFrame.tabManager.setItemVisible("优云", item, false);
		}
	}

	/**
	 * Creates the slot 1 browser in a new Frame and registers a script object under "javaFunction"
	 * so the page can call back into the app; this needs appFrame set by a constructor.
	 */
	public static void initSecondBrowser() {

		if (RecentPanel.browsers != null && RecentPanel.browsers.length > 0) {
			if (appFrame == null)
				return;

			RecentPanel.browsers[1] = YozoBrowserFactory.getYozoBrowser(new Frame(), "");
			RecentPanel.scriptObjects[1] = new YozoScriptObject(RecentPanel.browsers[1], appFrame);
			if (RecentPanel.browsers[1] != null)
				RecentPanel.browsers[1].registerYozoScript("javaFunction", RecentPanel.scriptObjects[1]);
		}
	}

	public static void removePdfMenu(){
		if (appFrame != null && appFrame.tabManager != null) {
			TabItem item = appFrame.tabManager.findEntry("PDF 工具");
			if(item != null)
				appFrame.tabManager.setItemVisible("PDF 工具", item, false);
		}
	}
	public static void removeAccountMenus(){
		if (appFrame != null && appFrame.tabManager != null) {

			TabItem item = appFrame.tabManager.findEntry("会员中心");
			if(item != null)
				appFrame.tabManager.setItemVisible("会员中心", item, false);

			item = appFrame.tabManager.findEntry("个人设置");
			if(item != null)
				appFrame.tabManager.setItemVisible("个人设置", item, false);
		}
	}

	/**
	 * 将当前模式对应的浏览器加载为空白页
	 */
	public void blankOtherBrowser() {
		
		// navigate puts mode 1 in slot 2 and mode 2 in slot 1, so the two are swapped here; every
		// other mode matches its slot number.
		int oindex = mode;
		
		if(oindex == 1)
			oindex = 2;
		else if(oindex == 2)
			oindex = 1;
		
		if(oindex <= -1)
			return;
		
		if (RecentPanel.browsers != null && RecentPanel.browsers.length > oindex && RecentPanel.browsers[oindex] != null) {

			RecentPanel.browsers[oindex].loadUrl("about:blank");
		}
	
	}
	
	/**
	 * Static, so it affects later buildUi calls on every instance.
	 */
	public static void setLoadDisabled(boolean loadDisabled) {
		HomeTabPanel.loadDisabled = loadDisabled;
	}


}
