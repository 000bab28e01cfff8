/*
 * Runnable giving the dialog's X11 native window input focus through ENativeMethods.setInputFocus,
 * reached via the dialog's AWT peer.
 */
package emo.ebeans;

import emo.enative.ENativeMethods;

import sun.awt.X11.XComponentPeer;

class DialogFocusTask implements Runnable {
    final EDialog dialog;

    DialogFocusTask(EDialog ed) {
        dialog = ed;
    }

    @Override
    public void run() {
        ENativeMethods.setInputFocus(((XComponentPeer) sun.awt.AWTAccessor.getComponentAccessor().getPeer(dialog)).getWindow(), 0, 1);
    }
}
