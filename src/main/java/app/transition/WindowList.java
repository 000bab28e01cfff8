/*
 * Keeps frames and names in parallel Vectors filled together, so entryAt and nameAt at one index
 * belong together.
 */
package app.transition;

import java.util.Vector;

public class WindowList {
    private Vector items=new Vector();

    private Vector names=new Vector();



    public void addEntry(SlideShowFrame binder, String name) {
        items.add(binder);

        names.add(name);
    }



    public void removeEntry(SlideShowFrame binder, String name) {
        int size=items.size()-1;

        for (int i=0; i<=size; i++) {
            // Names match ignoring case. Each match removes the first element equal to binder and
            // the first exactly equal name, then rescans the same index.
            if (name.equalsIgnoreCase((String)names.get(i))) {
                items.removeElement(binder);

                names.removeElement(name);

                size--;

                i--;
            }
        }
    }



    public SlideShowFrame entryAt(int index) {
        return (SlideShowFrame)items.elementAt(index);
    }



    public String nameAt(int index) {
        return (String)names.elementAt(index);
    }



    public int count() {
        return items.size();
    }


}
