package tools.macro.design.event;

import java.util.EventListener;

/**
 * Hears the controls of a macro form be laid out again.
 */
public interface LayoutListener extends EventListener {

    void layoutChanged(LayoutEvent event);
}
