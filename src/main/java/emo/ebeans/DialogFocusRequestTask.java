/*
 * Runnable that looks up the dialog's AWT peer, casts it to the X11 peer and passes its native
 * window to ENativeMethods.setInputFocus.
 */
package emo.ebeans;

import emo.enative.ENativeMethods;

import sun.awt.X11.XComponentPeer;

class DialogFocusRequestTask implements Runnable {
    final EDialog dialog;

    DialogFocusRequestTask(EDialog ed) {
        this.dialog = ed;
    }

    @Override
    public void run() {
        ENativeMethods.setInputFocus(((XComponentPeer) (sun.awt.AWTAccessor.getComponentAccessor().getPeer(this.dialog))).getWindow(), 0, 1);
    }
}
