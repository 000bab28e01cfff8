/*
 * Draggable sign-in dialog. On newer systems, built embeds a browser page with a back button;
 * otherwise it embeds a LoginPanel form. Each constructor then calls init and shows the dialog.
 * The static fields showing and mainPanel are shared across instances: showing tracks whether a
 * dialog is open, and mainPanel holds the browser used by reloadPage and the close handler.
 * Closing copies the browser's cookies and fetches remote user info, and on a success code it
 * applies that account state before the dialog goes away.
 */
package app.cloud.account;

import app.filebrowser.HomeTabPanel;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.ELabel;
import emo.ebeans.EMenuItem;
import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;
import emo.system.ImageLoader;
import emo.system.browser.BrowserCookie;
import emo.system.browser.JcefBrowser;
import emo.system.browser.YozoBrowser;
import emo.system.browser.YozoBrowserFactory;
import emo.system.browser.YozoScriptObject;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.border.LineBorder;

public class LoginDialog extends DraggableDialog implements ActionListener {
	/**
	 * Set true by both constructors and false by close; setVisibleFlag can also set it directly.
	 */
	public static boolean showing;
	private int initState;
	private LoginPanel loginPanel;
	private EPanel browserPanel;
	public EPanel contentPanel;
	public static int initialWidth = UIConstants.DPIAdjust(400);
	public static int initialHeight = UIConstants.DPIAdjust(660);
	public static int browserWidth = UIConstants.DPIAdjust(640);
	public static int legacyHeight = UIConstants.DPIAdjust(420);
	public static int browserMinWidth = UIConstants.DPIAdjust(640);
	public static int browserMinHeight = UIConstants.DPIAdjust(640);
	public static int headerHeight = UIConstants.DPIAdjust(30);
	private AppContext2 context;
	private EMenuItem close;
	/**
	 * Base content size picked by built. Because it is static, init receives whatever value the
	 * latest built stored.
	 */
	private static int w7w = 0;
	private static int w7h = 0;
	private EMenuItem backBtn;
	private BackAction backAction;
	/**
	 * One browser shared by all instances; each call to built replaces it with a new one from the
	 * factory.
	 */
	public static YozoBrowser mainPanel = null;

	public LoginDialog(AppContext2 context, Frame owner, boolean modal) {
		super(owner, modal);
		this.context = context;
		built();
		this.initState = init(this.initState, w7w, w7h, false);
		showing = true;
		show();
	}

	public LoginDialog(AppContext2 context, Frame owner, boolean modal, String accountName,
			String passwd, boolean isRemember, boolean isAutoLogin) {
		super(owner, modal);
		this.context = context;
		built();
		this.initState = init(this.initState, w7w, w7h, false);
		loginPanel.fillCredentials(accountName, passwd, isRemember, isAutoLogin);
		showing = true;
		show();
	}

	private void built() {
		boolean w7a = YozoScriptObject.isOsVersionAboveXP();
		if (w7a) {
			w7w = initialWidth;
			w7h = initialHeight;
		} else {
			w7w = UIConstants.DPIAdjust(442);
			w7h = UIConstants.DPIAdjust(380);
		}
		int w7ww = w7w;
		int w7hh = w7h;
		// If the dialog is already larger than the base size, its current size is used instead.
		if (this.getWidth() > w7w) {
			w7ww = this.getWidth();
		}
		if (this.getHeight() > w7h) {
			w7hh = this.getHeight();
		}

		this.contentPanel = new EPanel();
		this.contentPanel.setOpaque(true);
		this.contentPanel.setBackground(Color.WHITE);
		this.contentPanel.setBorder(new LineBorder(Color.lightGray));
		// On most systems the content is one pixel smaller than the base size; when OS is 3 it is
		// one scaled pixel taller.
		if (UIConstants.OS != 3) {
			EBeanUtilities.added(this.contentPanel, panel, 0, 0, w7ww - 1, w7hh - 1);
		} else {
			EBeanUtilities.added(this.contentPanel, panel, 0, 0, w7ww, w7hh + UIConstants.DPIAdjust(1));
		}

		this.close = EMenuItem.create(null, ImageLoader.getIcon(6415), "关闭", 0, 32768, 1073758208);
		this.close.addActionListener(this);
		// The close item is added only when OS_RELEASE is nonzero, 30 scaled pixels in from the
		// right edge.
		if (UIConstants.OS_RELEASE != 0) {
			EBeanUtilities.added(this.close, this.contentPanel, w7ww - UIConstants.DPIAdjust(30), UIConstants.DPIAdjust(8),
					UIConstants.DPIAdjust(20), UIConstants.DPIAdjust(20));
		}

		// The body sits below the header strip. If DPIAdjust leaves values unchanged, a 400x660
		// base gives width 397 and height 660-30-2 = 628.
		int y0 = headerHeight;
		int w0 = w7ww - 3;
		int h0 = w7hh - y0 - 2;
		if (w7a) {

			this.backBtn = EMenuItem.create("返回", ImageLoader.getIcon(5324), "返回", 0, 32768, 1073758208);
			this.backAction = new BackAction(0, 0, this);
			this.backBtn.setAction(this.backAction);
			this.backAction.setEnabled(true);

			EBeanUtilities.added(this.backBtn, this.contentPanel, UIConstants.DPIAdjust(8), UIConstants.DPIAdjust(8),
					UIConstants.DPIAdjust(52), UIConstants.DPIAdjust(20));

			// An existing browserPanel is reused; only the browser placed inside it is recreated.
			if(null==browserPanel) {
				browserPanel = new EPanel();
				browserPanel.setLayout(new BorderLayout());
			}
			
				EBeanUtilities.added(browserPanel, contentPanel, 1, y0, w0, h0);

				mainPanel = YozoBrowserFactory.getYozoBrowser(this, CloudAccount.accountIndexPage);

				// Page scripts reach Java through this object under the name javaFunction, and it
				// is registered again after loading.
				YozoScriptObject ysb = new YozoScriptObject(mainPanel, context);
				mainPanel.registerYozoScript("javaFunction", ysb);
				String url = CloudAccount.accountIndexPage;
				String add = CloudAccount.getAppValue();
				// replace whatever follows "&app=" with the current app value
				if ((add != null) && (url != null) && (url.indexOf(add) == -1)) {
					// For example, with ...&app=old&x=1 and add "new", the result is ...&app=new,
					// so later parameters are dropped too. The index > 0 test leaves urls without
					// the key unchanged.
					int index = url.indexOf("&app=");
					if (index > 0) {
						url = url.substring(0, index + 5) + add;
					}
				}
				try {
					// When isLoongnix() is true, no url is loaded at this point.
					if (!YozoBrowserFactory.isLoongnix()) {
						mainPanel.loadUrl(url);
					}
					mainPanel.registerYozoScript("javaFunction", ysb);
					this.browserPanel.add(mainPanel.getComponent());
					if (mainPanel.getDialog() == null) {
						mainPanel.setDialog(this);
					}
				} catch (Exception e) {
					// If loading fails, the browser component is replaced with a static error
					// image.
					this.browserPanel.remove(mainPanel.getComponent());
					ELabel label = new ELabel(ImageLoader.getIcon(8229));
					this.browserPanel.add(label, "Center");
				}
			

		} else {
			if (this.loginPanel == null) {
				this.loginPanel = new LoginPanel(this.context, this, w0, h0);
			}
			EBeanUtilities.added(this.loginPanel, this.contentPanel, 1, y0, w0, h0);
		}
	}

	public void actionPerformed(ActionEvent evt) {
		// Only the close item is handled. The finally block closes the dialog even if the cookie
		// copy or the remote lookup throws.
		if (evt.getSource() == this.close)
			try {
				if (YozoBrowserFactory.isLoongnix()) {
					// Cookies are copied into BrowserCookie before the user-info request, by a
					// different route depending on the platform check.
					BrowserCookie.setCefCookies(JcefBrowser.getCookie());
				} else {
					if (mainPanel != null) {
						BrowserCookie.setCookies(mainPanel.getBrowserCookie());
					}
				}
				// The second argument is true when the context has an attached object or a
				// positive stateFlag.
				String userInfo = CloudAccount.getUserInfoRemote(null, (context.attachedObject != null) || (context.stateFlag > 0));
				// Account state is applied only if info came back, the server is reachable and
				// errorCode is the string "0". In every other case the dialog simply closes.
				if ((userInfo != null) && (CloudAccount.isServerReachable())
						&& (YozoScriptObject.getValue(userInfo, "errorCode").equals("0"))) {
					BrowserCookie.autoLogin = true;
					AccountInfo accInfo = CloudAccount.parseUserInfo(userInfo);
					this.context.executeCommand(3877, context.getMainControl().getActiveView());
					ShareAccountManager accountManager = ShareAccountManager.getInstance();
					accountManager.applyUserState(this.context, accInfo, false);
					HomeTabPanel.loadClientMain();
				}
			} finally {
				close();
			}
	}

	public void doLayout() {
		super.doLayout();
		// Until built has created the browser panel, content panel and close item, layout only
		// repaints.
		if ((this.browserPanel == null) || (this.contentPanel == null) || (this.close == null)) {
			repaint();
			return;
		}
		// The back button is hidden for pageType 0 or -1 and shown for 1 to 11; any other value
		// keeps its current visibility.
		if ((YozoScriptObject.pageType == 0) || (YozoScriptObject.pageType == -1)) {
			this.backBtn.setVisible(false);
		} else if ((YozoScriptObject.pageType > 0) && (YozoScriptObject.pageType < 12)) {
			this.backBtn.setVisible(true);
		}

		// The browser fills the dialog minus one-pixel margins and the header strip, and the close
		// item stays 30 scaled pixels from the right edge as the width changes.
		this.browserPanel.setSize((int) getSize().getWidth() - 2, (int) getSize().getHeight() - headerHeight - 2);

		this.contentPanel.setSize((int) getSize().getWidth(), (int) getSize().getHeight());
		this.close.setLocation(getWidth() - UIConstants.DPIAdjust(30), UIConstants.DPIAdjust(8));

		repaint();
	}

	public void setVisibleFlag(boolean flag) {
		showing = flag;
	}

	public void close() {
		// showing is cleared before the superclass close runs.
		showing = false;
		super.close();
	}

	/**
	 * Frees the login form, drops the browser panel and unhooks the close listener. The static
	 * mainPanel stays set for later dialogs.
	 */
	public void dispose() {
		super.dispose();

		if (this.loginPanel != null) {
			this.loginPanel.release();
			this.loginPanel = null;
		}
		if (this.browserPanel != null) {
			this.browserPanel = null;
		}

		if (this.close != null) {
			this.close.removeActionListener(this);
		}

		this.close = null;
		EBeanUtilities.clearComponent(this);
	}

	public void reloadPage() {
		if (mainPanel != null) {
			// Page types 4, 5 and 6 go back to the sign-in page, and all others go to the account
			// index.
			String url = YozoScriptObject.pageType == 4 || YozoScriptObject.pageType == 5
					|| YozoScriptObject.pageType == 6 ? CloudAccount.signinPage
							: CloudAccount.accountIndexPage;
			// A pending sign-up marker overrides that choice once and is then reset to -1, so the
			// next back is decided by pageType alone.
			if (YozoScriptObject.oldPageType == YozoScriptObject._SIGNUP) {
				url = CloudAccount.signupPage;
				YozoScriptObject.oldPageType = -1;
			}
			try {
				mainPanel.loadUrl(url);
			} catch (Exception e) {
				this.browserPanel.remove(mainPanel.getComponent());
				ELabel label = new ELabel(ImageLoader.getIcon(8229));
				this.browserPanel.add(label, "Center");
			}
		}
	}
}
