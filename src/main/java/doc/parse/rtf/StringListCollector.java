/*
 * Gathers the text of each nested group as one string and, at onEndElement, stores all of them in
 * order as the owner's linked array. Text accumulates in current until onEndGroup trims it, keeps
 * or drops it, and starts over for the next group.
 */
package doc.parse.rtf;

import java.util.Vector;

class StringListCollector implements ParseHandler {
    private String current;
    private Vector parts;

    final DocState owner;

    public StringListCollector(DocState state) {
        this.owner = state;
        this.current = "";
        this.current = "";
        this.parts = new Vector();
    }

    @Override
    public void onText(String str) {
        this.current += str;
    }

    @Override
    public boolean onToken(int token) {
        return true;
    }

    @Override
    public boolean onNumber(int token, int param) {
        return true;
    }

    @Override
    public void onBeginGroup() {
    }

    @Override
    public void onEndGroup() {
        // Example: "Alpha;" is stored as "Alpha". A single character such as ";" is dropped, as is
        // empty text.
        int length = this.current.length();
        if (length >= 2) {
            // drop the trailing separator
            this.current = this.current.substring(0, length - 1);
            this.parts.add(this.current);
        }
        this.current = "";
    }

    @Override
    public void onEndElement() {
        int size = this.parts.size();
        this.owner.linked = new String[size];
        // The array is sized to the stored strings, so with no kept groups linked becomes an empty
        // array.
        this.parts.copyInto(this.owner.linked);
    }

    @Override
    public boolean isNested() {
        return false;
    }

    @Override
    public void onReset() {
        this.current = "";
        if (this.parts != null) {
            this.parts.clear();
            this.parts = null;
        }
    }
}
