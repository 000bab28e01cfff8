package tools.macro.design.event;

import java.util.EventObject;

/**
 * The selected index of the macro tree that changed.
 */
public class IndexEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    public IndexEvent(int index) {
        super(Integer.valueOf(index));
    }

    public int getIndex() {
        return ((Integer) getSource()).intValue();
    }
}
