/*
 * Runnable that waits one second, then sends the context's data packed with the stored index
 * through ShellApp.send; an interrupt during the wait skips the send.
 */
package app.shape.menu;

import emo.enative.ShellApp;
import emo.system.WebFileData;

class DelayedSender implements Runnable {
    final ActionTarget owner;
    private final WebFileData context;
    private final int index;

    DelayedSender(ActionTarget owner, WebFileData context, int index) {
        this.owner = owner;
        this.context = context;
        this.index = index;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(1000L);
            ShellApp.send(0, 32, this.context.packWithKey(this.index));
        } catch (InterruptedException ex) {
        }
    }
}
