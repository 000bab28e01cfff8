package emo.system;

import emo.system.browser.BrowserCookie;

/**
 * Logs the user in again with the cookie kept from the last session, off the event thread, while
 * the window starts.
 */
class BrowserLoginTask implements Runnable {
    final ControlSystem system;

    private final AppContext2 context;

    BrowserLoginTask(ControlSystem system, AppContext2 context) {
        this.system = system;
        this.context = context;
    }

    @Override
    public void run() {
        BrowserCookie.doLogin(this.context);
    }
}
