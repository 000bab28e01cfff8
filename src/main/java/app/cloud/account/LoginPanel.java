/*
 * Builds the login form and runs the login attempt. Placeholder text is shown by swapping text:
 * the account field shows a hint until focused, and a plain text field showing a hint sits over
 * the real password field, the two trading visibility on focus. Login stays disabled until the
 * agreement box is ticked; Enter or the button then logs in directly through ShareAccountManager
 * or through the socket client, depending on context.directLogin. Static lastAccount and failCount
 * count consecutive failures across panel instances, and a fifth failure for one account disables
 * login and starts a delay thread that release() interrupts.
 */
package app.cloud.account;

import ui.LayoutMetrics;
import app.hyperlink.dialog.ExternalLinks;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.ELabel;
import emo.ebeans.EMenuItem;
import emo.ebeans.EPanel;
import emo.ebeans.EPassword;
import emo.ebeans.ETextField;
import emo.ebeans.PaintGraphics;
import emo.ebeans.UIConstants;
import emo.ebeans.taskpane.ETPLabel;
import emo.system.AppContext2;
import emo.system.ImageLoader;
import emo.system.MessageBox;
import emo.system.browser.YozoScriptObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Properties;

/**
 * 登录面板
 */
public class LoginPanel extends EPanel implements ActionListener,FocusListener {
	private AppContext2 context;			// 当前的应用环境
	private LoginDialog parentWindow;
	/**
	 * Restored into the account field on focus gain and updated from it on focus loss.
	 */
	private String savedAccount;			// 保存输入的账号
	private String savedPassword;			// 保存输入的密码

	private ELabel accountLabel;			// "账号登录"文字标签

	private ELabel hintLabel;
	private ETextField accountField;		// 账号输入框

	private ELabel passwordLabel;
	private EPassword passwordField;		// 密码输入框
	/**
	 * Shares its bounds with passwordField; only one of the two is visible at a time.
	 */
	private ETextField passwordTextField;  // 密码text 输入框

	private LoginCheckBox autoLoginBox;		// 自动登录
	private ETPLabel registerLink;			// 注册帐号
	private ETPLabel forgotPasswordLink;	// 忘记密码

	EButton loginButton;			// 登录按钮
	private EMenuItem closeMenuItem;			// 关闭菜单
	private EButton logoutButton;		// 退出登录按钮

	private static final Font buttonFont=new Font(UIConstants.FONT_NAME,Font.PLAIN,UIConstants.DPIAdjust(13));
    private LoginCheckBox rememberBox;
    private ELabel linkConnectorLabel; //连接协议：和
    private ETPLabel serviceLink;//服务协议
    private ETPLabel privacyLink;//隐私协议
    private ELabel warningLabel;//尚未选是是否同意以上协议提示
    /**
     * Static, so failure tracking survives closing and reopening the panel; holds the placeholder
     * text while no real account has been tried.
     */
    private static String lastAccount;
    private static int failCount;
    private Thread lockThread;
	String warningText="请阅读并同意隐私条款和服务协议";
	String agreeText="已阅读并同意";
	String privacyText="隐私协议";
	String linkConnector="和";
	String serviceText="服务协议";
    public LoginPanel(AppContext2 context, LoginDialog parentWindow, int width, int height) {
    	this.context = context;
		setOpaque(false);

		this.parentWindow = parentWindow;

		/** 初始化登录界面 */

		int left = UIConstants.DPIAdjust(76);
		int columnWidth = width - UIConstants.DPIAdjust(20)*1 - UIConstants.DPIAdjust(100);
		int accountY = UIConstants.DPIAdjust(4);// 这是账号
		// Field width leaves the left margin on both sides: with width 400 and a scale of 1, 400 -
		// 76 - 76 = 248.
		int texfLength = width - left - UIConstants.DPIAdjust(76);

		accountLabel = new ELabel("账号登录");
		accountLabel.setFont(new Font(UIConstants.FONT_NAME, Font.PLAIN, UIConstants.DPIAdjust(18)));
		accountLabel.setForeground(UIConstants.C2019_BUTTON_D_PRESSED);
		EBeanUtilities.added(accountLabel, this, UIConstants.DPIAdjust(76), accountY, 0, UIConstants.DPIAdjust(30));
		accountY += UIConstants.DPIAdjust(54);	// 这是账号框

		accountField = new ETextField("手机号/邮箱/帐号",width - UIConstants.DPIAdjust(76));
		accountField.setForeground(PaintGraphics.windowTabFontScheme);
		accountField.addFocusListener(this);
		accountField.addActionListener(this);
		EBeanUtilities.added(accountField, this, left, accountY, texfLength, UIConstants.DPIAdjust(40));

		disposed = false;
		// Simplifies to resetting failCount when lastAccount is null or equals the placeholder, so
		// a count is carried over only when a real account was the last one tried.
		if(	!(lastAccount != null && (lastAccount == null || lastAccount.equals("手机号/邮箱/帐号")==false))  ){
			failCount = 0;
		}

		// A null lastAccount takes the field's current text, so login() can compare it with the
		// placeholder string.
		lastAccount = (lastAccount == null) ? accountField.getText() : lastAccount;

		accountY += UIConstants.DPIAdjust(34);	// 这是密码
		accountY += UIConstants.DPIAdjust(24);	// 这是密码
		{
			passwordTextField = new ETextField("登录密码", texfLength);
			passwordTextField.setForeground(PaintGraphics.windowTabFontScheme);
			passwordTextField.addFocusListener(this);
			passwordTextField.addActionListener(this);
			EBeanUtilities.added(passwordTextField, this, left, accountY, texfLength, UIConstants.DPIAdjust(40));

			passwordField = new EPassword(texfLength);
			passwordField.addFocusListener(this);
			passwordField.addActionListener(this);
			EBeanUtilities.added(passwordField, this, left, accountY, texfLength, UIConstants.DPIAdjust(40));
		}

		// The real password field starts hidden behind the placeholder field and appears on focus
		// or in fillCredentials.
		passwordField.setVisible(false);

		accountY += UIConstants.DPIAdjust(40);	// 这是自动登录
		accountY	+= UIConstants.DPIAdjust(26);
		// Themes 0, 1 and 2 each select their own checked icon; any other theme keeps 7500.
		int selectIconId = 7500;
		switch (context.theme){
			case 0 :
				selectIconId = 7501;
				break;
			case 1 :
				selectIconId = 7502;
				break;
			case 2 :
				selectIconId = 7503;
				break;
		}

		autoLoginBox = new LoginCheckBox("自动登录", false);
		autoLoginBox.setSelectedIcon(ImageLoader.getIcon(selectIconId));
		(autoLoginBox).setForeground(PaintGraphics.windowTabFontScheme);
		autoLoginBox.addActionListener(this);
		EBeanUtilities.added(autoLoginBox, this, left, accountY, UIConstants.DPIAdjust(100), UIConstants.DPIAdjust(20));

		// 这是外面右边的忘记密码
		forgotPasswordLink = new ETPLabel("忘记密码", null, null);
		forgotPasswordLink.setForeground(UIConstants.C2019_BUTTON_D_PRESSED);
		forgotPasswordLink.addActionListener(this);
		EBeanUtilities.added(forgotPasswordLink, this,  width - 2*left-UIConstants.DPIAdjust(50), accountY, UIConstants.DPIAdjust(60), UIConstants.DPIAdjust(20));

		// 这是外面右边的注册账号
		registerLink = new ETPLabel("注册帐号", null, null, true);
		registerLink.setForeground(UIConstants.C2019_BUTTON_D_PRESSED);
		registerLink.addActionListener(this);
		EBeanUtilities.added(registerLink, this, width - left-UIConstants.DPIAdjust(60), accountY, UIConstants.DPIAdjust(60), UIConstants.DPIAdjust(20));
		accountY += UIConstants.DPIAdjust(40);	// 这是登录按钮

		loginButton = new EButton("登录");
		loginButton.setForeground(Color.WHITE);
		loginButton.setFont(buttonFont);
		loginButton.setUI(new ButtonPainter());
		loginButton.addActionListener(this);
		loginButton.requestFocus();
		EBeanUtilities.added(loginButton, this, left, accountY, width - 2*left, UIConstants.DPIAdjust(40));
		accountY +=UIConstants.DPIAdjust(65);
		rememberBox = new LoginCheckBox(agreeText, false);
		rememberBox.setSelectedIcon(ImageLoader.getIcon(selectIconId));
		(rememberBox).setForeground(PaintGraphics.windowTabFontScheme);
		rememberBox.addActionListener(this);
		int rememberWidth=  EBeanUtilities.getTextWidth(agreeText, UIConstants.FONT, 0, 0)+3*LayoutMetrics.hGap;
		EBeanUtilities.added(rememberBox, this, left, accountY, rememberWidth, UIConstants.DPIAdjust(20));
		// Login starts disabled to match the unticked agreement box, and the warning label starts
		// visible for the same reason.
		loginButton.setEnabled(rememberBox.isSelected());

		privacyLink=new ETPLabel(privacyText, null, null);
		privacyLink.setForeground(UIConstants.C2019_BUTTON_D_PRESSED);
		privacyLink.addActionListener(this);
		int privacytWidth=EBeanUtilities.getTextWidth(privacyText, UIConstants.FONT, 0, 0)+LayoutMetrics.hGap;
		// The privacy link starts right after the agreement box; the connector and service link
		// then overlap the previous label by 1 and 2 scaled pixels to close the gaps.
		EBeanUtilities.added(privacyLink, this, left+rememberWidth, accountY, privacytWidth, UIConstants.DPIAdjust(20));

		linkConnectorLabel=new ELabel(linkConnector);
		EBeanUtilities.added(linkConnectorLabel, this,privacyLink.getX()+
				privacyLink.getWidth()-UIConstants.DPIAdjust(1), accountY, UIConstants.DPIAdjust(15), UIConstants.DPIAdjust(20));

		serviceLink=new ETPLabel(serviceText, null, null);
		serviceLink.setForeground(UIConstants.C2019_BUTTON_D_PRESSED);
		serviceLink.addActionListener(this);
		int serviceWidth=EBeanUtilities.getTextWidth(serviceText, UIConstants.FONT, 0, 0)+LayoutMetrics.hGap;
		EBeanUtilities.added(serviceLink, this, linkConnectorLabel.getX()+
				linkConnectorLabel.getWidth()-UIConstants.DPIAdjust(2), accountY, serviceWidth, UIConstants.DPIAdjust(20));

		accountY +=UIConstants.DPIAdjust(20);
		warningLabel=new ELabel(warningText);
		warningLabel.setForeground(Color.red);
		warningLabel.setVisible(true);
		int warningWidth=EBeanUtilities.getTextWidth(warningText, UIConstants.FONT, 0, 0)+LayoutMetrics.hGap;
		EBeanUtilities.added(warningLabel, this, left+UIConstants.DPIAdjust(21), accountY, warningWidth, UIConstants.DPIAdjust(20));

		accountY +=UIConstants.DPIAdjust(36);
    }

	public void release() {
		accountLabel = null;
		hintLabel = null;
		accountField = null;
		passwordLabel = null;
		passwordField = null;
		passwordTextField = null;
		loginButton = null;
		registerLink = null;
		forgotPasswordLink = null;
		closeMenuItem = null;
		parentWindow = null;
		autoLoginBox = null;
		logoutButton = null;
		// The static disposed flag is set only when a lock thread exists to interrupt.
		if (lockThread != null) {
			lockThread.interrupt();
			disposed = true;
			lockThread = null;
		}
	}

    /**
     * 填入上次登录的信息和选项设置
     */
    public void fillCredentials(String account, String password, boolean save, boolean auto) {
		savedAccount = account;
    	savedPassword = password;
	    accountField.setText(account);
		// A filled password shows the real field and hides the placeholder field.
		passwordTextField.setVisible(false);
		passwordField.setText(password);
		passwordField.setVisible(true);

		autoLoginBox.setSelected(auto);
	}

	/** 监听事件:包含所有登录面板上按钮和输入框的事件 */
	public void actionPerformed(ActionEvent e) {
		Object target = e.getSource();
		// Enter in the account or password field logs in only while the button is enabled, which
		// respects both the agreement box and the lockout.
		if (target == accountField && loginButton != null && loginButton.isEnabled()==true ) {
			if(context.directLogin) {
				login();
			}else {
				loginViaScript();
			}
		}

		else if (target == passwordField && loginButton != null && loginButton.isEnabled()==true) {
			if(context.directLogin) {
				login();
			}else {
				loginViaScript();
			}
		}
		else if (target == loginButton) {
			if(context.directLogin) {
				login();
			}else {
				loginViaScript();
			}
		}

		else if (target == registerLink) {
			// 跳到注册页面
			ShareAccountManager.getInstance().canShare(context);
		}
		else if (target == forgotPasswordLink) {
			ShareAccountManager.getInstance().canDownload(context);
		}
		else if( target  ==  autoLoginBox ) {
		}
		else if( target  ==  closeMenuItem ) {
			parentWindow.close();
		}
		else if (target == logoutButton) {
			// 退出登录
			Properties props = CloudAccount.getUserProperties();
			// Logging out clears webToken only when user properties exist; the dialog closes
			// either way.
			if (props != null) {
				props.setProperty("webToken", "");
			}
			parentWindow.close();
		}else if(target==privacyLink) {
			ExternalLinks.openLink(context, "https://auth.office.example/account/terms.html#privacy");
		}else if(target==serviceLink){
			ExternalLinks.openLink(context, "https://auth.office.example/account/terms.html#productService");
		}else if(target==rememberBox){
			loginButton.setEnabled(rememberBox.isSelected());
			warningLabel.setVisible(rememberBox.isSelected()==false);
		}
	}
	public void loginViaScript(){
		// Systems not above XP fall back to direct login.
		if(	YozoScriptObject.isOsVersionAboveXP()==false) {
			login();
			return;
		}

		// escapeJson keeps quotes and backslashes in the account or password from ending the JSON
		// string early; a null value is concatenated as the word null.
		String jsonParams="{method:\"login\",params:{domain:\"com.example.do\",account:\""+escapeJson(accountField.getText())+"\",password:\""+escapeJson(passwordField.getText())+"\"}}";
		String url=null;
		try {
			// If encoding fails, url stays null and the socket message carries the word null.
			url = CloudAccount.serviceUrl+"staticA/userservice.do?"
				+"jsonParams="+ URLEncoder.encode(jsonParams,"UTF-8");
		}catch(UnsupportedEncodingException err) {

		}
		if(SocketClientThread.instance!=null) {
			// Fields are joined with "!_!", led by code 2.
			SocketClientThread.instance.sendMessage("2!_!"+accountField.getText()+"!_!"+passwordField.getText()+
					"!_!"+url );
			// Polls loginState every 200 ms up to 30 times, about 6 seconds; a change seen only on
			// the final check leaves i at 0, which is still treated as a timeout.
			int i=30;
			try {
				while(SocketClientThread.instance.loginState==0&&i-->0) {
					Thread.sleep(200);
				}
				if(i<=0) {
					MessageBox.show("w11808");
					return;
				}
			}catch(InterruptedException err) {

			}
		}

		// Reached after a successful wait, after an interrupt, or when there is no socket client.
		parentWindow.close();
	}

	// 转义 JSON 字符串中的反斜杠和双引号
	private static String escapeJson(String value) {
		return value == null ? null : value.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	public void login() {
		ShareAccountManager cloud = ShareAccountManager.getInstance();
		if(cloud.login(context, accountField.getText(), passwordField.getText(), false, autoLoginBox.isSelected())) {
			// Event 3877 is fired with the active view before the dialog closes.
			context.fireEvent(3877, context.getAppContext().getActiveView(), null);
			parentWindow.close();
			// Outside direct login, in non-standalone mode with run mode other than 1, the socket
			// client is told with code 10 and an auto-login flag of 1 or 0; otherwise the session
			// is verified and the user state applied here.
			if(context.directLogin==false && context.getOptions().isStandalone()==false && context.getOptions().getRunMode()!=1) {
				if(SocketClientThread.instance!=null)SocketClientThread.instance.sendMessage("10!_!"+accountField.getText()+"!_!"+passwordField.getText()+"!_!"+
						(autoLoginBox.isSelected()?1:0));
			}else {
				AccountInfo user = cloud.getCurrentUser();
				// 验证有效性
				CloudAccount.verifySession(context, user, true);
				ShareAccountManager.getInstance().applyUserState(context, user, false);
			}

			// Success clears the failure record, and the null lastAccount makes the next panel
			// reset failCount.
			failCount = 0;
			lastAccount = null;
		}else{
			//登录错误
			if(lastAccount.equals("手机号/邮箱/帐号")) {
				lastAccount = accountField.getText();
				failCount = 1;
			}
			else if( lastAccount != null &&
					lastAccount.equals(accountField.getText()) ) {
				failCount++;
				// The fifth consecutive failure for one account, counted 1 through 5, disables the
				// button.
				if(failCount >= 5) {
					loginButton.setEnabled(false);
					//已经尝试了5次，锁定登录按钮
					MessageBox.show("w12031");
					// Kept in lockThread so release() can interrupt it.
					lockThread = new Thread(new EnableDelayTask(this));
					lockThread.start();

				}
			}else {
				lastAccount = accountField.getText();
				failCount = 1;
			}
		}
	}

	/** 焦点进入账号输入框 */
	public void focusGained(FocusEvent fe) {
		if(fe.getSource() == accountField) {

			// Focus clears the placeholder by restoring the saved account or an empty string in
			// black text.
			accountField.setText(savedAccount == null ? "" : savedAccount);
			accountField.setForeground(Color.BLACK);

		}
		else if ( fe.getSource() == passwordTextField) {
			// The placeholder field hands over to the real password field and moves focus to it.
			passwordTextField.setVisible(false);
			if (passwordField != null) {
				passwordField.setVisible(true);
				passwordField.requestFocus();
			}
		}
	}

	/** 焦点离开账号输入框 */
	public void focusLost(FocusEvent fe) {
		if(fe.getSource() == accountField) {
			savedAccount = accountField.getText();
			if (savedAccount == null || savedAccount.length() == 0) {

				// An empty account brings back the placeholder in the hint colour.
				accountField.setText("手机号/邮箱/帐号");
				accountField.setForeground(PaintGraphics.windowTabFontScheme);
			}
		}
		else if (fe.getSource() == passwordField) {
			savedPassword = passwordField.getText();
			if (savedPassword == null || savedPassword.length() == 0) {
				// An empty password swaps the placeholder field back in.
				passwordField.setVisible(false);
				passwordTextField.setVisible(true);
			}
		}
	}

	/**
	 * Static and package-visible: reset to false by each new panel and set to true in release()
	 * when a lock thread was running.
	 */
	static boolean disposed = false;

}
