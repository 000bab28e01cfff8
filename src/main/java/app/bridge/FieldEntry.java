/*
 * Edits one key/value pair inside the pair table of a shape element. Each operation reads the
 * table as rows of [key, value], finds the row whose key matches this entry's pair key, rewrites
 * the rows and stores them back flattened as key, value, key, value. The name and value are cached
 * only after setName or setValue finds them in the table.
 */
package app.bridge;

import app.doc.util.TextEditor;
import app.office.api.FieldPair;
import app.contentcontrol.ShapeElement;

/**
 * One key/value pair of a content control's pair table.
 */
public class FieldEntry implements FieldPair {

    private TextEditor document;
    private ShapeElement store;
    /**
     * The [key, value] row this entry stands for; its key element is what delete and the move
     * methods look up.
     */
    private String[] pair;
    private String name;
    private String value;

    public FieldEntry(TextEditor doc, ShapeElement el, String[] pair) {
        document = doc;
        store = el;
        this.pair = pair;
    }

    @Override
    public void delete() {

        // Works on the array returned by getPairTable, shifting its rows in place before copying
        // the kept prefix.
        String[][] mvecs = store.getPairTable();
        int index = -1;
        if(mvecs != null) {
            int length = mvecs.length;
            for(int i = 0; i < length; i ++) {
                if (mvecs[i][0] == pair[0]) {
                    index = i;
                    break;
                }
            }

            int j = 0;
            for(j = 0; j < length; j ++) {
                // Rows after the match shift up one, and length drops by one so the final copy
                // leaves out the repeated last row. Example: deleting B from rows A,B,C gives
                // A,C,C, and a length of 2 keeps A,C. When no row matched, index stays -1 and the
                // table is written back unchanged.
                if (index == j) {
                    for (int i = j; i < length - 1; i++) {
                        mvecs[i] = mvecs[i + 1];
                    }
                    length --;
                    break;
                }
            }
            String[][] result = new String[length][2];
            System.arraycopy(mvecs, 0, result, 0, length);
            String[] s = null;
            // An empty result is stored as null rather than as an empty array.
            s = length == 0 ? null : new String[2 * length];
            for (int i = 0; i < length; i++)
            {
                s[2 * i] = result[i][0];
                s[2 * i + 1] = result[i][1];
            }
            store.setPairs(s);
        }
    }

    @Override
    public int getType() {

        return 0;
    }

    @Override
    public void setType(int type) {

    }

    @Override
    public void moveDown() {

        String[][] mvecs = store.getPairTable();
        int index = -1;
        if(mvecs != null) {
            int length = mvecs.length;
            String[][] result = new String[1][2];
            for (int i = 0; i < length; i++) {
                if (mvecs[i][0] == pair[0]) {
                    index = i;
                    break;
                }
            }
            int j = 0;
            // Stops at length - 1 so the last row, which has no successor, is never swapped;
            // example: rows A,B,C with B matched become A,C,B.
            for(j = 0; j < length - 1; j ++){
                if(index == j){
                    result[0] = mvecs[j];
                    mvecs[j] = mvecs[j + 1];
                    mvecs[j + 1] = result[0];
                }
            }
            String[] s = null;
            s = length == 0 ? null : new String[2 * length];
            for (int i = 0; i < length; i++)
            {
                s[2 * i] = mvecs[i][0];
                s[2 * i + 1] = mvecs[i][1];
            }
            store.setPairs(s);
        }
    }

    @Override
    public void moveUp() {

        String[][] mvecs = store.getPairTable();
        int index = -1;
        if(mvecs != null) {
            int length = mvecs.length;
            String[][] result = new String[1][2];
            for (int i = 0; i < length; i++) {
                if (mvecs[i][0] == pair[0]) {
                    index = i;
                    break;
                }
            }
            // Starts at 1 so the first row is never swapped upward; with no match, index is -1 and
            // the table is written back in its old order.
            for(int j = 1; j < length; j ++){
                if(index == j){
                    result[0] = mvecs[j];
                    mvecs[j] = mvecs[j - 1];
                    mvecs[j - 1] = result[0];
                }
            }
            String[] s = null;
            s = length == 0 ? null : new String[2 * length];
            for (int i = 0; i < length; i++)
            {
                s[2 * i] = mvecs[i][0];
                s[2 * i + 1] = mvecs[i][1];
            }
            store.setPairs(s);
        }
    }

    @Override
    public void update() {

    }

    @Override
    public String getName() {

        return name;
    }

    @Override
    public void setName(String name) {

        String[][] mvecs = store.getPairTable();
        // The name is accepted only when some row already uses it as a key; otherwise getName
        // keeps returning its previous value, which is null at first.
        for(int i = 0; i < mvecs.length; i ++){
            if(name.equals(mvecs[i][0])){
                this.name = name;
                break;
            }
        }
    }

    @Override
    public String getValue() {

        return value;
    }

    @Override
    public void setValue(String value) {

        String[][] mvecs = store.getPairTable();
        // Same rule as setName, but matched against the value column.
        for(int i = 0; i < mvecs.length; i ++){
            if(value.equals(mvecs[i][1])){
                this.value = value;
                break;
            }
        }
    }
}
