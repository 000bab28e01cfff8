/*
 * Callback that applies changes to, or checks, a DoorData document.
 */
package app.editor.input;

import emo.doors.DoorData;

public interface PageHandler {
    void apply(DoorData doc);
    boolean check(DoorData doc);
}
