package tools.macro.design.event;

import emo.doors.Document2;
import emo.macro.model.FormModelRef;

import java.util.EventObject;

/**
 * A notice to the code editor of a macro form: the form, the index of the handler in its code and
 * the editor.
 */
public class BeanEditorEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final FormModelRef form;

    private final int index;

    private final Object editor;

    public BeanEditorEvent(Document2 source, FormModelRef form, int index, Object editor) {
        super(source);
        this.form = form;
        this.index = index;
        this.editor = editor;
    }

    public FormModelRef getForm() {
        return form;
    }

    public int getIndex() {
        return index;
    }

    public Object getEditor() {
        return editor;
    }
}
