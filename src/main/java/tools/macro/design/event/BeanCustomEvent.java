package tools.macro.design.event;

import java.util.EventObject;

/**
 * A custom event that controls of a macro form fired, with its argument.
 */
public class BeanCustomEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final Object argument;

    public BeanCustomEvent(Object[] beans, Object argument) {
        super(beans);
        this.argument = argument;
    }

    public Object[] getBeans() {
        return (Object[]) getSource();
    }

    public Object getArgument() {
        return argument;
    }
}
