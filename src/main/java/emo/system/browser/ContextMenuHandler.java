/*
 * Suppresses the browser's right-click menu: before any context menu is shown, its model is
 * emptied, so every browser using this handler opens no menu at all.
 */
package emo.system.browser;

import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;
import org.cef.callback.CefContextMenuParams;
import org.cef.callback.CefMenuModel;
import org.cef.handler.CefContextMenuHandlerAdapter;

class ContextMenuHandler extends CefContextMenuHandlerAdapter {
    
    ContextMenuHandler(JcefBrowser cefBrowser) {
        super();
    }

    @Override
    public void onBeforeContextMenu(CefBrowser browser, CefFrame frame, CefContextMenuParams params, CefMenuModel model) {
        //移除所有的右键菜单项
        model.clear();
    }
}
