package tools.wp.autocorrect;

import java.util.ArrayList;
import java.util.List;

/**
 * The exception lists of autocorrect: the words after which a first letter is not capitalised
 * (FIRST_LETTER), the words whose two initial capitals are left alone (TWO_INITIAL_CAPS) and the
 * words no other correction touches (OTHER_CORRECTIONS). Each list keeps its names in the order
 * they were added, once each.
 */
public class ExceptionList {

    public static final int FIRST_LETTER = 0;

    public static final int TWO_INITIAL_CAPS = 1;

    public static final int OTHER_CORRECTIONS = 2;

    private static final int KINDS = 3;

    private final List<List<String>> lists = new ArrayList<List<String>>(KINDS);

    public ExceptionList() {
        for (int i = 0; i < KINDS; i++) {
            lists.add(new ArrayList<String>());
        }
    }

    /**
     * Adds name to the list of kind; a name already in it stays where it is.
     */
    public void add(int kind, String name) {
        List<String> list = lists.get(kind);
        if (!list.contains(name)) {
            list.add(name);
        }
    }

    public int getCount(int kind) {
        return lists.get(kind).size();
    }

    /**
     * @return the name at the zero-based index of the list of kind
     */
    public String get(int kind, int index) {
        return lists.get(kind).get(index);
    }

    /**
     * Removes name from the list of kind; a name not in it changes nothing.
     */
    public void remove(int kind, String name) {
        lists.get(kind).remove(name);
    }
}
