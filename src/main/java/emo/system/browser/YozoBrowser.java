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

    /** Loads the URL; isNew marks it as a fresh load for the server (an isnew parameter). */
    void loadUrl(String url, boolean isNew);

    /** Loads the page the view was made for, when it waits to be loaded. */
    void loadUrl();

    /** Sets the view up for a new page (its session cookies cleared). */
    void init();

    String getUrl();

    /** Lets the page call the program through the object, under the name. */
    void registerYozoScript(String name, YozoScriptObject object);

    /** Lets an add-in's page call its script object, under the name. */
    void registerAddinScript(String name, JSAddinScriptObject object);

    void executeJavaScript(String code, String url, int startLine);

    /** Downloads from the page ask where to save through the program's file dialog. */
    void overrideDownload();

    /** Uploads from the page ask for their files through the program's file dialog. */
    void overrideUpload();

    /** Both downloads and uploads go through the program's file dialogs. */
    void overrideDialog();

    /** Lists the engine's plugins (for diagnosis). */
    void printPlugin();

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
