/*
 * Logs each CEF page-load event for a plugin browser to the application log reached through the
 * owning load thread. Once a frame finishes loading, it asks the response waiter to check that the
 * page defines window.dispatcher as a function. Load errors go to both the system error log and
 * the application log.
 */
package vba.jsapi;

import emo.system.ErrorLog;

import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;
import org.cef.handler.CefLoadHandler;
import org.cef.handler.CefLoadHandlerAdapter;
import org.cef.network.CefRequest;

class PluginLoadHandler extends CefLoadHandlerAdapter {
    final PluginLoadThread thread;
    private final JavaScriptResponseWaiter waiter;

    PluginLoadHandler(PluginLoadThread loadThread, JavaScriptResponseWaiter waiter) {
        this.thread = loadThread;
        this.waiter = waiter;
    }

    @Override
    public void onLoadingStateChange(CefBrowser browser, boolean isLoading, boolean canGoBack, boolean canGoForward) {
        thread.app.writeLog("PluginLoadThread::cefClient_ onLoadingStateChange,url:" + browser.getURL() + ",isLoading:" + isLoading
                + ",canGoBack:" + canGoBack + ",canGoForward:" + canGoForward);
    }

    @Override
    public void onLoadStart(CefBrowser browser, CefFrame frame, CefRequest.TransitionType transitionType) {
        thread.app.writeLog("PluginLoadThread::cefClient_ onLoadStart,url:" + frame.getURL() + ",transitionType:" + transitionType);
    }

    @Override
    public void onLoadEnd(CefBrowser browser, CefFrame frame, int httpStatusCode) {
        thread.app.writeLog("PluginLoadThread::cefClient_ onLoadEnd,url:" + frame.getURL() + ",httpStatusCode:" + httpStatusCode);
        try {
            // The script yields true only when the page has set window.dispatcher to a function;
            // the check runs on every load-end callback, for each frame that finishes, with a
            // limit argument of 5000 and the thread's handler.
            waiter.verifyJsFunction(browser, "(()=>{return (window.dispatcher instanceof Function);})()", 5000, thread.handler_, 0);
        } catch (InterruptedException e) {
            // An interrupt while waiting is only printed; the load callback returns normally and
            // the thread's interrupt flag is not restored.
            e.printStackTrace();
        }
    }

    @Override
    public void onLoadError(CefBrowser browser, CefFrame frame, CefLoadHandler.ErrorCode code, String errorText, String failedUrl) {
        ErrorLog.log("PluginLoadThread cefClient_ onLoadError:" + errorText + ", failedUrl:" + failedUrl);
        thread.app.writeLog("PluginLoadThread cefClient_ onLoadError:" + errorText + ", failedUrl:" + failedUrl);
    }
}
