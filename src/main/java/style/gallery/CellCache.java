/*
 * Maps integer indexes to CellSlot values in a Hashtable created on first put. The first value
 * stored for an index is kept, and clear releases every stored slot before dropping the table.
 */
package style.gallery;

import java.util.Enumeration;
import java.util.Hashtable;

public class CellCache {
    Hashtable entries;

    public CellSlot getEntry(int index) {
        if (this.entries != null && this.entries.containsKey(index)) {
            return (CellSlot) this.entries.get(index);
        }
        return null;
    }

    public void putEntry(int index, CellSlot value) {
        if (this.entries == null) {
            this.entries = new Hashtable();
        }

        // A later put for an index that is already present is ignored rather than replacing the
        // stored value.
        if (!this.entries.containsKey(index)) {
            this.entries.put(index, value);
        }
    }

    public CellSlot removeEntry(int index) {
        if (this.entries != null && this.entries.containsKey(index)) {
            return (CellSlot) this.entries.remove(index);
        }
        return null;
    }

    public void clear() {
        if (this.entries != null) {
            // Each key is removed and its slot's release() is called, so slots held elsewhere must
            // not be used after clear.
            Enumeration enumeration = this.entries.keys();

            if (enumeration != null) {
                while (enumeration.hasMoreElements()) {
                    ((CellSlot) this.entries.remove(enumeration.nextElement())).release();
                }
            }
        }

        this.entries = null;
    }
}
