package tools.macro.design.event;

import emo.doors.Document2;

import java.util.EventObject;

/**
 * A value of a control of a macro form that changed: the control and its value.
 */
public class ValueEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final Object control;

    private final Object value;

    public ValueEvent(Document2 source, Object control, Object value) {
        super(source);
        this.control = control;
        this.value = value;
    }

    public Object getControl() {
        return control;
    }

    public Object getValue() {
        return value;
    }
}
