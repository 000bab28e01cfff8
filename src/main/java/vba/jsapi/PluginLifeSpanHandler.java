/*
 * Browser life-span handler tied to a plugin load thread, whose after-created hook is an empty
 * override of the adapter's default.
 */
package vba.jsapi;

import org.cef.browser.CefBrowser;
import org.cef.handler.CefLifeSpanHandlerAdapter;

class PluginLifeSpanHandler extends CefLifeSpanHandlerAdapter {
    final PluginLoadThread thread;

    PluginLifeSpanHandler(PluginLoadThread loadThread) {
        thread = loadThread;
    }

    @Override
    public void onAfterCreated(CefBrowser browser) {
    }
}
