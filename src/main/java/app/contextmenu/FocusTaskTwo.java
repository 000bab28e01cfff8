/*
 * On run, requestFocus is called on the host BinderImpl's focusComponent field.
 */
package app.contextmenu;

class FocusTaskTwo implements Runnable { final BinderImpl host; FocusTaskTwo(BinderImpl p){host=p;}
            @Override
            public synchronized void run() { host.focusComponent.requestFocus(); }
        }
