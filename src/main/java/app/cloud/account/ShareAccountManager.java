package app.cloud.account;

import game.commonkit.DocumentFileKit;
import game.commonkit.WebOfficeHelper;
import emo.commonkit.image.ImageUtils;
import emo.ebeans.UIConstants;
import emo.enative.ENativeMethods;
import emo.net.email.EmailSender;
import emo.system.AppContext2;
import emo.system.ImageLoader;
import emo.system.MessageBox;
import emo.system.browser.BrowserCookie;
import emo.system.browser.YozoBrowserFactory;

import app.docprops.ExportHost;
import app.filebrowser.HomeTabPanel;
import app.filebrowser.RecentPanel;
import app.filebrowser.UserStateView;
import g.a6.i.start.StartPanel;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URLDecoder;
import java.util.Properties;

public class ShareAccountManager {
    private static ShareAccountManager instance;
    private AccountInfo currentUser;

    public static ShareAccountManager getInstance() {
        if (instance == null) {
            instance = new ShareAccountManager();
        }
        return instance;
    }

    public boolean autoLogin() {
        return this.loginWithSavedCredentials(null);
    }

    public boolean loginWithSavedCredentials(AppContext2 app) {
        if (!CloudAccount.isNetworkOnline()) {
            return false;
        }
        Properties properties = null;
        if (CloudAccount.loadOfflineInfo()) {
            properties = CloudAccount.getUserProperties();
        }
        if (properties == null || properties.isEmpty()) {
            if (CloudAccount.isNetDiskOff()) {
                return true;
            }
            return false;
        }
        String rawUserName = properties.getProperty("webUserName");
        Object rememberValue = properties.get("remember_password");
        boolean remember = rememberValue != null && rememberValue.equals("1");
        Object autoValue = properties.get("auto_login");
        boolean autoLogin = autoValue != null && autoValue.equals("1");
        if (autoLogin) {
            String encryptedPassword = properties.getProperty("password");
            if (encryptedPassword == null) {
                this.clearSession();
                return false;
            }
            try {
                String password = new PasswordCipher().decrypt(encryptedPassword);
                String userName = URLDecoder.decode(rawUserName, "UTF-8");
                if (autoLogin) {
                    int result = CloudAccount.login(userName, password, remember, autoLogin);
                    if (result == 0) {
                        this.login(app, userName, password, remember, autoLogin);
                        return true;
                    }
                    if (app != null) {
                        new LoginDialog(app, app.getMainFrame(), true, userName, password, remember, autoLogin);
                    }
                    return false;
                }
                if (app != null) {
                    new LoginDialog(app, app.getMainFrame(), true, userName, password, remember, autoLogin);
                }
                return false;
            }
            catch (Exception e) {
                this.clearSession();
                e.printStackTrace();
                return false;
            }
        }
        if (app != null) {
            new LoginDialog(app, app.getMainFrame(), true);
        }
        return false;
    }

    public void restoreAccountSession(AppContext2 app, String deviceId) {
        Properties properties = CloudAccount.readAutoLoginProperties();
        if (properties != null && !getInstance().loginWithSavedCredentials(app)) {
            return;
        }
        if (properties == null) {
            properties = CloudAccount.registerDevice(deviceId);
        }
        if (properties == null) {
            return;
        }
        String accountName = properties.getProperty("account");
        if (accountName == null || accountName.length() <= 0) {
            return;
        }
        AccountInfo accountInfo = new AccountInfo();
        accountInfo.setEmail(accountName);
        if (this.login(app, accountName, accountName, true, true)) {
            return;
        }
    }

    public void clearSession() {
        CloudAccount.clearUserSession();
    }

    public int changeAvatar(AppContext2 app) {
        if (!CloudAccount.isNetDiskEnabled()) {
            MessageBox.show("w11808");
            this.currentUser = null;
            this.clearSession();
            this.applyUserState(app, null, true);
            return 1;
        }
        if (!CloudAccount.autoLogin()) {
            this.applyUserState(app, null, true);
            return 2;
        }
        String[] files = ImageUtils.chooseImages(app, app.getMainFrame(), "\u66f4\u6539\u7167\u7247");
        if (files != null && files.length > 0) {
            String path = files[0];
            if (path != null && this.isSupportedImage(path)) {
                try {
                    BufferedImage image = ImageUtils.loadImage(path, false, UIConstants.DPIAdjust(100), UIConstants.DPIAdjust(100), -1, false, null);
                    if (this.currentUser != null) {
                        this.currentUser.setAvatarLocked(false);
                        this.currentUser.setAvatar(image);
                        this.currentUser.setAvatarLocked(true);
                    }
                    Object target = app.getView(17, null);
                    if (target instanceof UserStateView) {
                        ((UserStateView)target).refresh(true);
                    }
                    return 0;
                }
                catch (Exception e) {
                    return -1;
                }
            }
        }
        return -1;
    }

    private boolean isSupportedImage(String path) {
        byte[] bytes = DocumentFileKit.readFileBytes(new File(path));
        String normalized = path.replace('\\', '/');
        int lastIndexOf = normalized.lastIndexOf("/");
        if (lastIndexOf != -1 && CloudAccount.uploadUserPortrait(normalized.substring(lastIndexOf + 1), bytes)) {
            return true;
        }
        return false;
    }

    private Image loadAvatar(AccountInfo account) {
        if (account == null) {
            return null;
        }
        String path = CloudAccount.cachePortrait(account);
        if (path != null) {
            try {
                return ImageUtils.loadImage(path, false, UIConstants.DPIAdjust(100), UIConstants.DPIAdjust(100), -1, false, null);
            }
            catch (Exception e) {
                return ImageLoader.getImageFor(805, true);
            }
        }
        return ImageLoader.getImageFor(805, true);
    }

    public int checkLoginStatus(AppContext2 app) {
        if (!CloudAccount.isNetDiskEnabled()) {
            MessageBox.show("w11808");
            this.currentUser = null;
            this.clearSession();
            this.applyUserState(app, null, true);
            return 1;
        }
        if (!CloudAccount.autoLogin()) {
            this.applyUserState(app, null, true);
            return 2;
        }
        if (this.currentUser == null) {
            return -1;
        }
        return 0;
    }

    public boolean login(AppContext2 app, String userName, String password, boolean remember, boolean autoLogin) {
        if (!CloudAccount.isNetworkOnline()) {
            MessageBox.show("w11808");
            return false;
        }
        if (userName == null || userName.trim().length() == 0 || password == null || password.trim().length() == 0) {
            MessageBox.show("w11814");
            return false;
        }
        int result = CloudAccount.login(userName, password, remember, autoLogin);
        if (result == 0) {
            Properties properties = CloudAccount.getUserProperties();
            String response = CloudAccount.getUserInfoRemote(properties.getProperty("webToken"), app.startPage != null || app.startMode > '\u0000');
            this.currentUser = CloudAccount.parseUserInfo(response);
            CloudAccount.verifySession(app, this.currentUser, true);
            this.applyUserState(app, this.currentUser, false);
            return true;
        }
        if (result == 2) {
            MessageBox.show("w11812");
        } else {
            MessageBox.show("w11807");
        }
        return false;
    }

    public boolean canShare(AppContext2 app) {
        if (!CloudAccount.isNetworkOnline()) {
            MessageBox.show("w11808");
            return false;
        }
        return CloudAccount.openSignupPage(app);
    }

    public boolean canDownload(AppContext2 app) {
        if (!CloudAccount.isNetworkOnline()) {
            MessageBox.show("w11808");
            return false;
        }
        return CloudAccount.openForgetPasswordPage(app);
    }

    public boolean canModifyUser(AppContext2 app, AccountInfo account) {
        if (!CloudAccount.isNetworkOnline()) {
            MessageBox.show("w11808");
            return false;
        }
        return CloudAccount.openRedirectPage(app, account);
    }

    public boolean logout(AppContext2 app) {
        try {
            HomeTabPanel.removeToolItem();
            HomeTabPanel.removePdfMenu();
            HomeTabPanel.removeAccountMenus();
            if (RecentPanel.browsers != null && RecentPanel.browsers.length > 0 && RecentPanel.browsers[0] != null) {
                RecentPanel.browsers[0].init();
            }
            if (LoginDialog.mainPanel != null) {
                LoginDialog.mainPanel.dispose(true);
            }
            if (!CloudAccount.isServerReachable()) {
                MessageBox.show("w11808");
                CloudAccount.clearUserSession();
                this.applyUserState(app, null, false);
                return false;
            }
            boolean success = CloudAccount.logout();
            if (SocketClientThread.instance == null) {
                app.executeCommand(3878, app.getMainControl().getActiveView());
            }
            if (success) {
                CloudAccount.clearUserSession();
                this.applyUserState(app, null, false);
                return true;
            }
            CloudAccount.clearUserSession();
            this.applyUserState(app, null, false);
            YozoBrowserFactory.clearCookie();
        }
        finally {
            ENativeMethods.deleteImageByImg(WebOfficeHelper.getOfflineDir().concat(File.separator).concat("photo.jpg"));
            YozoBrowserFactory.clearCookie();
            BrowserCookie.deleteLoaclCookie();
        }
        return false;
    }

    public void applyUserState(AppContext2 app, AccountInfo account, boolean enabled) {
        Object target = app.getView(17, null);
        if (target instanceof UserStateView) {
            ((UserStateView)target).refresh(enabled);
        }
        app.putProperty(AccountInfo.class, account);
        if (app.statusView != null) {
            app.statusView.refresh(true);
        }
        if (app.mainPanel != null) {
            app.mainPanel.add(null, null, 3);
            if (app.mainPanel instanceof StartPanel) {
                ((StartPanel)app.mainPanel).refreshUser();
            } else if (app.mainPanel instanceof ExportHost) {
                ((ExportHost)app.mainPanel).refreshUser();
            }
        }
        app.fireEvent(8192, null);
        if ((app.startPage != null || app.startMode > '\u0000') && app.workspace != null && app.workspace.homeView != null && app.workspace.homeView != null && app.workspace.homeView.content instanceof RecentPanel) {
            ((RecentPanel)app.workspace.homeView.content).reload(true);
        }
    }

    public AccountInfo refreshCurrentUser() {
        Image image = null;
        if (this.currentUser != null && !this.currentUser.isAvatarLocked()) {
            image = this.currentUser.getScaledAvatar(100);
        }
        this.currentUser = CloudAccount.loadCookieUser();
        if (this.currentUser != null) {
            if (image != null) {
                this.currentUser.setAvatar(image);
            } else {
                this.currentUser.setAvatar(this.loadAvatar(this.currentUser));
                this.currentUser.setAvatarLocked(false);
            }
        }
        return this.currentUser;
    }

    public void showShareDialog(AppContext2 app) {
        ShareLinkDialog dialog = new ShareLinkDialog(app.getMainFrame(), true, app);
        dialog.show();
    }

    public String getShareLink(boolean flag) {
        if (!CloudAccount.isNetDiskEnabled()) {
            MessageBox.show("w11808");
            return null;
        }
        return CloudAccount.createPublishLink(null, flag);
    }

    public void sendShareLinkByEmail(AppContext2 app) {
        Properties properties = CloudAccount.getUserProperties();
        String fileName = properties.getProperty("savefile_netpaht");
        if (fileName == null) {
            return;
        }
        if (fileName.lastIndexOf(".") == -1) {
            return;
        }
        int lastIndexOf = fileName.lastIndexOf("/");
        if (lastIndexOf == -1) {
            return;
        }
        String baseName = fileName.substring(lastIndexOf + 1);
        String shareUrl = CloudAccount.createPublishLink(fileName, false);
        String htmlLink = "<A href=\"" + shareUrl + "\">" + shareUrl + "</A>";
        Object[] fields = new Object[7];
        fields[4] = baseName;
        fields[5] = shareUrl;
        new EmailSender(app).send(fields, 1, 0, 3);
    }

    public boolean isLoggedIn() {
        return CloudAccount.isNetDiskEnabled();
    }

    /**
     * The login label of the task pane bar ("注销" while logged in, "登录" otherwise): logs the
     * user of the context in front out, or opens the login dialog when nobody is logged in.
     */
    public void toggleLogin() {
        AppContext2 app = AppContext2.findContext(null);
        if (isLoggedIn()) {
            this.logout(app);
        } else if (app != null) {
            new LoginDialog(app, app.getMainFrame(), true);
        }
    }

    public boolean bindUser(AppContext2 app, AccountInfo account) {
        if (!CloudAccount.isNetworkOnline()) {
            MessageBox.show("w11808");
            return false;
        }
        if (CloudAccount.updateUserInfo(account)) {
            this.applyUserState(app, account, true);
            return true;
        }
        return false;
    }

    public int changePassword(String oldPassword, String newPassword) {
        if (!CloudAccount.isNetDiskEnabled()) {
            MessageBox.show("w11808");
            return -1;
        }
        return CloudAccount.changePassword(oldPassword, newPassword);
    }

    public boolean logoutAndReset(AppContext2 app) {
        boolean enabled = CloudAccount.isNetDiskEnabled();
        if (!enabled) {
            this.currentUser = null;
            CloudAccount.clearUserSession();
            app.putProperty(AccountInfo.class, this.currentUser);
            app.statusView.refresh(true);
        }
        return enabled;
    }

    public String getSavedPassword() {
        Properties properties = CloudAccount.getUserProperties();
        String property = properties.getProperty("password");
        if (property == null) {
            return null;
        }
        try {
            return new PasswordCipher().decrypt(property);
        }
        catch (Exception e) {
            return null;
        }
    }

    public AccountInfo getCurrentUser() {
        return this.currentUser;
    }
}
