/*
 * Dialog that shows one file's share page in an embedded browser; the constructor builds the
 * browser, sizes the dialog and shows it. buildBrowser asks the cloud service for the file's share
 * URL using the stored web token. It appends the browser cookies when exactly three exist, loads
 * the page and registers a script object so page scripts can call the host. dispose drops the
 * cleanup handler, panel and menu listener.
 */
package app.cloud.account;

import game.commonkit.WebOfficeHelper;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EDialog;
import emo.ebeans.EMenuItem;
import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;
import emo.system.browser.BrowserCookie;
import emo.system.browser.YozoBrowser;
import emo.system.browser.YozoBrowserFactory;
import emo.system.browser.YozoScriptObject;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ShareBrowserDialog extends EDialog
implements ActionListener {
    /**
     * This field is static, so every instance shares it and each buildBrowser call replaces it.
     */
    public static YozoBrowser browser = null;
    private int initState;
    private LoginPanel cleanupHandler;
    private EPanel browserPanel;
    private AppContext2 host;
    private String fileId;
    private EMenuItem closeItem;
    private static int defaultWidth = UIConstants.DPIAdjust(800);
    private static int defaultHeight = UIConstants.DPIAdjust(600);

    public ShareBrowserDialog(AppContext2 app, boolean modal, String fileId) {
        super(app.getMainFrame(), modal);
        this.host = app;
        this.fileId = fileId;
        this.buildBrowser();
        // The browser panel is already added when init lays out the dialog at the DPI-adjusted
        // default size.
        this.initState = this.init(this.initState, defaultWidth, defaultHeight, false);
        this.show();
    }

    private void buildBrowser() {
        int width = defaultWidth;
        int height = defaultHeight;
        int barHeight = UIConstants.DPIAdjust(30);
        // These values leave a strip of barHeight at the top. If DPIAdjust returns 800, 600 and
        // 30, the panel is 797×568, placed at (1,30).
        int innerWidth = width - 3;
        int innerHeight = height - barHeight - 2;
        if (this.browserPanel == null) {
            this.browserPanel = new EPanel();
            this.browserPanel.setLayout(new BorderLayout());
        }
        EBeanUtilities.added(this.browserPanel, this.panel, 1, barHeight, innerWidth, innerHeight);
        browser = YozoBrowserFactory.getYozoBrowser(this, "");
        YozoScriptObject scriptObject = new YozoScriptObject(browser, this.host);
        try {
            String token;
            // When there are no user properties, an empty token is sent.
            token = CloudAccount.getUserProperties() != null ? CloudAccount.getUserProperties().getProperty("webToken") : "";
            String response = WebOfficeHelper.fetchUrlText(String.valueOf(CloudAccount.serviceUrl) + "staticA/getFileShareUrl.do?token=" + token + "&fileId=" + this.fileId);
            // The service counts as successful when either errorCode or code is "0". A null
            // response or any other code leaves the browser panel empty.
            if (response != null && ("0".equals(WebOfficeHelper.extractJsonValue(response, "errorCode")) || "0".equals(WebOfficeHelper.extractJsonValue(response, "code")))) {
                String url = WebOfficeHelper.extractJsonValue(response, "url");
                String[] cookies = BrowserCookie.getCookies();
                // Cookies are appended only when exactly three are present, in the order access
                // token, refresh token, session id.
                if (cookies != null && cookies.length == 3) {
                    url = String.valueOf(url) + "&access_token=" + cookies[0] + "&refresh_token=" + cookies[1] + "&JSESSIONID=" + cookies[2];
                }
                browser.loadUrl(url);
                this.browserPanel.add(browser.getComponent());
            }
        }
        catch (Exception exception) {
        }
        // This runs after the try block, so the script object is registered even when the fetch
        // fails or throws.
        browser.registerYozoScript("javaFunction", scriptObject);
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        Object source = event.getSource();
        if (source == this.closeItem) {
            this.close();
        }
    }

    @Override
    public void close() {
        super.close();
    }

    @Override
    public void dispose() {
        super.dispose();
        // The handler is released after super.dispose and nulled, so a second dispose does not
        // release it again.
        if (this.cleanupHandler != null) {
            this.cleanupHandler.release();
            this.cleanupHandler = null;
        }
        if (this.browserPanel != null) {
            this.browserPanel = null;
        }
        if (this.closeItem != null) {
            this.closeItem.removeActionListener(this);
        }
        this.closeItem = null;
        EBeanUtilities.clearComponent(this);
    }
}
