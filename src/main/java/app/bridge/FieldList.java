/*
 * Exposes a shape element's pair table as a field collection. add inserts a row at an index and
 * writes the flattened table back, getItems wraps each row in a FieldEntry that shares the same
 * element, and clear stores null.
 */
package app.bridge;

import app.doc.util.TextEditor;
import app.office.api.FieldCollection;
import app.office.api.FieldPair;
import app.contentcontrol.ShapeElement;

/**
 * Key/value field collection kept in the pair table of a content control.
 */
public class FieldList implements FieldCollection{

    private TextEditor document;
    private ShapeElement store;

    public FieldList(TextEditor doc, ShapeElement el){
        document = doc;
        store = el;
    }

    @Override
    public FieldPair add(String key, String value, int index) {

        String[][] vectors = store.getPairTable();
        // Returns null without touching the table when the key is null or the value is empty.
        if(key == null || value.equals(""))
            return null;

        String[][] newVectors = new String[vectors.length + 1][2];

        for(int i = 0; i < vectors.length; i ++){
            newVectors[i] = vectors[i];
        }

        // Shifts the rows from the old last one down to index one slot to the right, which frees
        // index. Example: rows A,B with index 1 become A,B,B, and the new row then goes in at 1,
        // giving A,new,B. Index must lie between 0 and the old row count.
        for(int i = newVectors.length - 2; i >= index; i --){
            newVectors[i + 1] = newVectors[i];
        }

        String[] newv = new String[] { key, value };
        newVectors[index] = newv;
        String[] s = null;
        int length = newVectors.length;
        s = length == 0 ? null : new String[2 * length];
        for (int i = 0; i < length; i++)
        {
            s[2 * i] = newVectors[i][0];
            s[2 * i + 1] = newVectors[i][1];
        }
        store.setPairs(s);

        // The returned entry holds the same array newv that was written into the table.
        return new FieldEntry(document, store, newv);
    }

    @Override
    public void clear() {

        // Writes only when a table exists, so an already cleared element is left alone.
        if(store.getPairTable() != null)
            store.setPairs(null);
    }

    @Override
    public int getCount() {

        return store.getPairTable().length;
    }

    @Override
    public FieldPair getItem(int index) {

        String[][] vectors = store.getPairTable();
        String[][] res = new String[1][2];
        // Picks the row at index, leaving res[0] null when index is out of range.
        for(int i = 0; i < vectors.length; i ++){
            if(index == i){
                res[0] = vectors[i];
            }
        }
        String[] s = null;
        if(res != null) {
            int length = res.length;
            s = length == 0 ? null : new String[2 * length];
            for (int i = 0; i < length; i++) {
                s[2 * i] = res[i][0];
                s[2 * i + 1] = res[i][1];
            }
            store.setPairs(s);
        }
        return new FieldEntry(document, store, s);
    }

    @Override
    public FieldPair[] getItems() {

        String[][] vectors = store.getPairTable();
        String[] res = new String[1];
        FieldPair[] ps = new FieldPair[vectors.length];
        for(int i = 0; i < ps.length; i ++){
            // Each entry receives the table's own row array as its pair.
            res = vectors[i];
            ps[i] = new FieldEntry(document, store, res);
        }

        return ps;
    }
}
