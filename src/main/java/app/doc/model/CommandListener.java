package app.doc.model;

import java.util.EventListener;

/**
 * Told of each undoable edit a text document makes (the undo manager of its editor); while it is
 * blocked for a kind of edit the document records none of that kind.
 */
public interface CommandListener extends EventListener {
    void commandPerformed(Object event);

    boolean isBlocked(int kind);
}
