package app.contextmenu;

import java.awt.Component;

/**
 * Holds the component that the focus tasks of this package hand the focus to.
 */
class BinderImpl {
    /** The component that takes the focus when a focus task runs. */
    final Component focusComponent;

    BinderImpl(Component focusComponent) {
        this.focusComponent = focusComponent;
    }
}
