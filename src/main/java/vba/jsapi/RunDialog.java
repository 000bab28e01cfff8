/*
 * Runs on the Swing event thread to show a JS dialog's message and then release the CEF thread
 * that queued it. The owning handler blocks in one of two ways depending on UIConstants.OS, and
 * run undoes the matching one: block2(thread, 1) when OS is 0, notifyAll on the shared lock when
 * OS is 1.
 */
package vba.jsapi;

import emo.ebeans.UIConstants;
import emo.enative.EMenus;

import java.awt.Frame;

import javax.swing.JOptionPane;

import org.cef.handler.CefJSDialogHandler;

import vba.office.ApplicationFactory;
import vba.word.Application;

class RunDialog implements Runnable {
    CefJSDialogHandler.JSDialogType dialog_type;
    String message_text;
    String default_prompt_text;
    long thread;
    Object lock;
    final YozoJsDialogHandler owner;

    public RunDialog(YozoJsDialogHandler jsdialog_handler, long t, CefJSDialogHandler.JSDialogType d_t, String m_t, String d_t_t, Object obj) {
        this.owner = jsdialog_handler;
        this.thread = t;
        this.dialog_type = d_t;
        this.message_text = m_t;
        this.default_prompt_text = d_t_t;
        this.lock = obj;
    }

    @Override
    public void run() {
        Frame frame = null;
        final Application app = ApplicationFactory.getWordApp();
        if (app != null) {
            // The message box is owned by the Word main frame when a Word application exists;
            // otherwise it has no owner.
            frame = app.getMainFrame();
        }

        try {
            JOptionPane.showMessageDialog(frame, message_text);
        } catch (Throwable throwable) {
            // Even when showing the dialog throws, the waiting thread is still released before
            // returning, so the caller in onJSDialog cannot stay blocked; the early return keeps
            // it from being released a second time.
            if (UIConstants.OS == 0) {
                if (thread != 0) {
                    EMenus.block2(thread, 1);
                }
            } else if (UIConstants.OS == 1) {
                if (lock != null) {
                    synchronized (lock) {
                        lock.notifyAll();
                    }
                }
            }
            return;
        }
        if (UIConstants.OS == 0) {
            if (thread != 0) {
                EMenus.block2(thread, 1);
            }
        } else if (UIConstants.OS == 1) {
            if (lock != null) {
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
        }
    }

}
