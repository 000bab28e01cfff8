package tools.macro.design.event;

import java.util.EventListener;

/**
 * Hears the forms, modules and drawing surfaces of the macro projects come, change, go and move.
 */
public interface ModuleListener extends EventListener {

    void formCreated(ModuleEvent event);

    void formChanged(ModuleEvent event);

    void moduleDeleted(ModuleEvent event);

    void moduleMoved(ModuleEvent event);

    void surfaceStarted(ModuleEvent event);

    void surfaceEnded(ModuleEvent event);
}
