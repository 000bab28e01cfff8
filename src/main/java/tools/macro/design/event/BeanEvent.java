package tools.macro.design.event;

import emo.doors.Document2;
import emo.macro.model.FormModelRef;
import emo.macro.model.MacroBean;

import java.util.EventObject;

/**
 * Controls (beans) of a macro form that were added or updated.
 */
public class BeanEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final Document2 document;

    private final FormModelRef form;

    private final MacroBean[] beans;

    /**
     * A batch of controls of form.
     */
    public BeanEvent(FormModelRef form, MacroBean[] beans) {
        super(form);
        this.document = null;
        this.form = form;
        this.beans = beans;
    }

    public BeanEvent(Document2 source, FormModelRef form, MacroBean bean) {
        super(source);
        this.document = source;
        this.form = form;
        this.beans = new MacroBean[] {bean};
    }

    /**
     * @return the document of the form, or null for a batch
     */
    public Document2 getDocument() {
        return document;
    }

    public FormModelRef getForm() {
        return form;
    }

    public MacroBean[] getBeans() {
        return beans;
    }
}
