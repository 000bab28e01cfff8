package tools.macro.design.event;

import emo.doors.Document2;
import emo.macro.model.FormModelRef;
import emo.macro.model.MacroBean;

import java.awt.Rectangle;
import java.util.EventObject;

/**
 * Controls of a macro form that were laid out again: the controls moved, the controls they were
 * aligned to, and their new bounds.
 */
public class LayoutEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final FormModelRef form;

    private final MacroBean[] beans;

    private final MacroBean[] references;

    private final Rectangle[] bounds;

    public LayoutEvent(Document2 source, FormModelRef form, MacroBean[] beans, MacroBean[] references,
            Rectangle[] bounds) {
        super(source);
        this.form = form;
        this.beans = beans;
        this.references = references;
        this.bounds = bounds;
    }

    public FormModelRef getForm() {
        return form;
    }

    public MacroBean[] getBeans() {
        return beans;
    }

    public MacroBean[] getReferences() {
        return references;
    }

    public Rectangle[] getBounds() {
        return bounds;
    }
}
