/*
 * Collects Record values in insertion order in a Vector, next to a separate public count field.
 */
package model;

import java.util.Vector;

public class RecordList {
    private Vector entries = new Vector();
    public int count;

    public void add(Record r) {
        this.entries.addElement(r);
    }
}
