package emo.system.browser;

import java.awt.Component;
import java.awt.Dialog;
import java.util.List;

/**
 * A web page view of the program (sign-in, sharing, the online start pages): it loads a URL,
 * shows it in a component, runs script in it, and lets the page call the program through the
 * script objects registered under a name. YozoBrowserFactory makes one on the engine there is.
 */
public interface YozoBrowser {

    Component getComponent();

    void loadUrl(String url);

    String getUrl();

    /** Lets the page call the program through the object, under the name. */
    void registerYozoScript(String name, YozoScriptObject object);

    void executeJavaScript(String code, String url, int startLine);

    /** The dialog the page is shown in, if any. */
    Dialog getDialog();

    void setDialog(Dialog dialog);

    /** The cookies of the page's session. */
    List getBrowserCookie();

    /** Downloads from the page go through the program (or the engine, when present is false). */
    void setDownloadHandler(boolean present);

    /** Closes the view; with kill the engine's page process ends too. */
    void dispose(boolean kill);
}
