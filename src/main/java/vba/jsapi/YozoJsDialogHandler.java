/*
 * Intercepts JavaScript dialogs from CEF browsers and shows each one as a plain Swing message box,
 * whatever its type. On the event thread the box is shown directly. Elsewhere, when UIConstants.OS
 * is 0 or 1, a RunDialog is queued and this method blocks until RunDialog signals that the user
 * closed it.
 */
package vba.jsapi;

import emo.ebeans.UIConstants;
import emo.enative.EMenus;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.cef.browser.CefBrowser;
import org.cef.callback.CefJSDialogCallback;
import org.cef.handler.CefJSDialogHandler;
import org.cef.handler.CefJSDialogHandlerAdapter;
import org.cef.misc.BoolRef;

public class YozoJsDialogHandler extends CefJSDialogHandlerAdapter {

    @Override
    public boolean onJSDialog(CefBrowser browser, String originUrl, CefJSDialogHandler.JSDialogType type, String messageText, String defaultPromptText, CefJSDialogCallback callback, BoolRef ref) {
        ref.set(true);
        if (SwingUtilities.isEventDispatchThread()) {
            JOptionPane.showMessageDialog(null, messageText);
        } else if (UIConstants.OS == 0) {
            long thread = 0;
            // The first block2 call, with zero arguments, yields the handle used by both the
            // block2(thread, 0) below and RunDialog's block2(thread, 1); a zero handle skips both.
            thread = EMenus.block2(0, 0);
            RunDialog runDialog = new RunDialog(this, thread, type, messageText, defaultPromptText, null);
            SwingUtilities.invokeLater(runDialog);
            if (thread != 0) {
                EMenus.block2(thread, 0);
            }
        } else if (UIConstants.OS == 1) {
            Object object = new Object();
            // The lock is held before RunDialog is queued, so its notifyAll cannot run until wait
            // has released the monitor, and the wake-up cannot be missed.
            synchronized (object) {
                RunDialog runDialog = new RunDialog(this, -1, type, messageText, defaultPromptText, object);
                SwingUtilities.invokeLater(runDialog);
                try {
                    object.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

}
