/*
 * Runnable that requests focus for its stored component when run and holds a reference to the
 * owning JalsaLioShape.
 */
package app.shape;

import java.awt.Component;

class FocusRequest implements Runnable {
    private final Component component;
    
    final JalsaLioShape owner;

    FocusRequest(JalsaLioShape owner, Component component) {
        this.owner = owner;
        this.component = component;
    }

    @Override
    public void run() {
        this.component.requestFocus();
    }
}
