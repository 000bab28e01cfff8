package app.about;

import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Settings kept by numeric id, each a boolean, an int, a double or an object (text, arrays and
 * the like). Ids are grouped, and a group can be marked as changed so that the dialog that owns the
 * store knows what to apply.
 */
public class TypedValueStore {

    private final Map<Integer, Object> values;

    /** The groups marked as changed. */
    private final BitSet changedGroups = new BitSet();

    /**
     * @param booleans the expected number of boolean settings
     * @param ints the expected number of int settings
     * @param others the expected number of double and object settings
     */
    public TypedValueStore(int booleans, int ints, int others) {
        values = new HashMap<>(Math.max(16, (booleans + ints + others) * 2));
    }

    /** Whether a value is stored under id. */
    public boolean isSet(int id) {
        return values.containsKey(id);
    }

    public void setBoolean(int id, boolean value) {
        values.put(id, value);
    }

    /** The boolean under id; false when none is stored. */
    public boolean getBoolean(int id) {
        Object v = values.get(id);
        return v instanceof Boolean ? (Boolean) v : v instanceof Number && ((Number) v).intValue() != 0;
    }

    public void setInt(int id, int value) {
        values.put(id, value);
    }

    /** The number under id as an int; 0 when none is stored. */
    public int getInt(int id) {
        Object v = values.get(id);
        return v instanceof Number ? ((Number) v).intValue() : v instanceof Boolean ? ((Boolean) v ? 1 : 0) : 0;
    }

    public void setDouble(int id, double value) {
        values.put(id, value);
    }

    /** The number under id as a double; 0 when none is stored. */
    public double getDouble(int id) {
        Object v = values.get(id);
        return v instanceof Number ? ((Number) v).doubleValue() : 0;
    }

    /** Stores any value; null removes the setting. */
    public void setObject(int id, Object value) {
        if (value == null) {
            values.remove(id);
        } else {
            values.put(id, value);
        }
    }

    public Object getObject(int id) {
        return values.get(id);
    }

    public Object getValue(int id) {
        return values.get(id);
    }

    public void setGroupChanged(int group, boolean changed) {
        changedGroups.set(group, changed);
    }
}
