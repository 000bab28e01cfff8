/*
 * Runnable that, when run, requests focus for the component given at construction and keeps a
 * reference to its JalsaLioShape owner.
 */
package app.shape;

import java.awt.Component;

class ComponentFocusTask implements Runnable {
    private final Component component;
    
    final JalsaLioShape owner;

    ComponentFocusTask(JalsaLioShape owner, Component component) {
        this.owner = owner;
        this.component = component;
    }

    @Override
    public void run() {
        this.component.requestFocus();
    }
}
