/*
 * Runnable that, when run, fires the events registered in the Word application's listenerInfo,
 * passing the application and the stored event object as arguments.
 */
package vba.word;

import vba.misc.plugin.Applications;

class Application$1Work implements Runnable {
    final Application application;
    private final Object event;

    Application$1Work(Application application, Object event) {
        this.application = application;
        this.event = event;
    }

    @Override
    public void run() {
        Applications.fireEvent(application.listenerInfo,
                               new Object[] {application, event},
                               1);
    }
}
