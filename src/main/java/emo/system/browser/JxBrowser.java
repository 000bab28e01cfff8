package emo.system.browser;

import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.browser.callback.OpenFileCallback;
import com.teamdev.jxbrowser.browser.callback.OpenFilesCallback;
import com.teamdev.jxbrowser.browser.callback.StartDownloadCallback;
import com.teamdev.jxbrowser.js.JsObject;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * A page view on the JxBrowser engine, in a frame or a dialog. Uploads and downloads go through
 * the program's own file dialogs once overrideDialog has run.
 */
public class JxBrowser implements YozoBrowser {

    /** The page of the engine. */
    final Browser browser;
    /** The component that shows the page. */
    private final Component view;
    Frame frame;
    Dialog dialog;

    public JxBrowser(Browser browser, Component view, Frame frame) {
        this.browser = browser;
        this.view = view;
        this.frame = frame;
    }

    public Browser getBrowser() {
        return browser;
    }

    @Override
    public void overrideDownload() {
        browser.set(StartDownloadCallback.class, new JxSaveAsDownloadCallback(this));
    }

    @Override
    public void overrideUpload() {
        browser.set(OpenFileCallback.class, new JxOpenFileCallback(this));
        browser.set(OpenFilesCallback.class, new JxOpenFilesCallback(this));
    }

    @Override
    public void overrideDialog() {
        overrideDownload();
        overrideUpload();
    }

    /** The engine lists no plugins of its own. */
    @Override
    public void printPlugin() {
    }

    @Override
    public void init() {
    }

    @Override
    public Component getComponent() {
        return view;
    }

    @Override
    public void loadUrl(String url) {
        if (url != null && url.length() > 0) {
            browser.mainFrame().ifPresent(f -> f.loadUrl(url));
        }
    }

    @Override
    public void loadUrl(String url, boolean isNew) {
        if (url != null && isNew && url.indexOf("blank") < 0) {
            url += url.indexOf('?') > 0 ? "&isnew=1" : "?isnew=1";
        }
        loadUrl(url);
    }

    /** The page was loaded when the view was made; nothing waits. */
    @Override
    public void loadUrl() {
    }

    @Override
    public String getUrl() {
        return browser.url();
    }

    /** Puts the object on the page's window under the name, for its scripts to call. */
    @Override
    public void registerYozoScript(String name, YozoScriptObject object) {
        browser.mainFrame().ifPresent(f -> {
            JsObject window = f.executeJavaScript("window");
            if (window != null) {
                window.putProperty(name, object);
            }
        });
    }

    @Override
    public void registerAddinScript(String name, JSAddinScriptObject object) {
        browser.mainFrame().ifPresent(f -> {
            JsObject window = f.executeJavaScript("window");
            if (window != null) {
                window.putProperty(name, object);
            }
        });
    }

    @Override
    public void executeJavaScript(String code, String url, int startLine) {
        if (SwingUtilities.isEventDispatchThread()) {
            new Thread(new JxExecuteJsTask(this, code, url, startLine)).start();
        } else {
            executeJavaScript1(code, url, startLine);
        }
    }

    /** Runs the script in the page's main frame; the url and line only name it. */
    void executeJavaScript1(String code, String url, int startLine) {
        new JxMainFrameJsTask(this, code).run();
    }

    @Override
    public Dialog getDialog() {
        return dialog;
    }

    @Override
    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public List getBrowserCookie() {
        return browser.engine().cookieStore().cookies();
    }

    @Override
    public void setDownloadHandler(boolean present) {
        browser.set(StartDownloadCallback.class, new JxStartDownloadCallback(this, !present));
    }

    @Override
    public void dispose(boolean kill) {
        browser.close();
    }
}
