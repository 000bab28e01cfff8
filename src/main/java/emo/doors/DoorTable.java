package emo.doors;

import java.util.HashMap;
import java.util.Map;

/**
 * The DoorData of the application keyed by their id (DoorData.size()), as the recovery file
 * writes and reads them.
 */
public class DoorTable {

    private final Map<Integer, DoorData> doors = new HashMap<Integer, DoorData>();

    /** The live map of id to DoorData. */
    public Map<Integer, DoorData> getDoors() {
        return doors;
    }

    /** The DoorData with the given id, or null where none is held. */
    public DoorData getDoorData(int id) {
        return doors.get(id);
    }
}
