package tools.macro.design.event;

import emo.macro.model.FormModelRef;

import java.util.EventObject;

/**
 * An action of controls of a macro form: the controls, the command, what it acts on and its
 * arguments, and the form.
 */
public class BeanActionEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final Object[] beans;

    private final String command;

    private final Object target;

    private final Object arguments;

    private final FormModelRef form;

    public BeanActionEvent(Object[] beans, String command, Object[] names, Object[] arguments, FormModelRef form) {
        super(beans);
        this.beans = beans;
        this.command = command;
        this.target = names;
        this.arguments = arguments;
        this.form = form;
    }

    /**
     * An action that invokes method on target for the controls beans of form.
     */
    public BeanActionEvent(FormModelRef form, Object[] beans, String command, Object target, Object method) {
        super(form);
        this.beans = beans;
        this.command = command;
        this.target = target;
        this.arguments = method;
        this.form = form;
    }

    public Object[] getBeans() {
        return beans;
    }

    public String getCommand() {
        return command;
    }

    public Object getTarget() {
        return target;
    }

    public Object getArguments() {
        return arguments;
    }

    public FormModelRef getForm() {
        return form;
    }
}
