package tools.macro.design.event;

import emo.doors.Document2;

import java.util.EventObject;

/**
 * A form, module or drawing surface of a document's macro project that came, changed, went or
 * moved.
 */
public class ModuleEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final Object module;

    public ModuleEvent(Document2 source, Object module) {
        super(source);
        this.module = module;
    }

    public Document2 getDocument() {
        return (Document2) getSource();
    }

    /**
     * @return the form, module or surface
     */
    public Object getModule() {
        return module;
    }
}
