package app.api.layout.position;

import emo.doors.Binder;
import emo.doors.DoorData;

/**
 * A page-layout attribute stored in a DoorData that may write extra records of its own through
 * the binder of the document being saved.
 */
public interface CellVisitState {

    /**
     * Writes the extra records of the attribute at the offset of the data into the binder.
     */
    public void writeExtra(DoorData data, int offset, Binder binder, int option);
}
