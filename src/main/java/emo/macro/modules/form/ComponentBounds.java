package emo.macro.modules.form;

import java.awt.Component;

/**
 * A control selected on the design surface of a form, as the designer's selection lists it.
 */
public class ComponentBounds {

    private final Component component;

    public ComponentBounds(Component component) {
        this.component = component;
    }

    public Component getComponent() {
        return component;
    }
}
