package app.doc.base.autotext;

import emo.system.AppContext2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.WeakHashMap;

/**
 * The AutoText entries of an application window: the built-in entries (the page number blocks of
 * headers and footers), then the entries added by the user or by macros, in the order added. Every
 * store made for one window works on the same entries.
 */
public class AutoTextStore {

    /** The entries every window starts with. */
    private static final String[] BUILT_IN = {
        "- 页码 -", "页码(居中)", "页码(居右)", " 页码/总页数", "页码和总页数", "文件名称和页码",
        "文件名称，页码和总页数", "机密，文件名称和页码", " 文件名称，页码和作者名", " 作者名，页码和创建日期"
    };

    /** The entries of each window. */
    private static final Map<AppContext2, List<String>> ENTRIES = new WeakHashMap<AppContext2, List<String>>();

    /** The entries of the window this store was made for. */
    private final List<String> entries;

    public AutoTextStore(AppContext2 context) {
        this.entries = entriesOf(context);
    }

    /** The entries of context's window, in the order added, or sorted by name where sorted is true. */
    public static Vector getEntries(AppContext2 context, boolean sorted) {
        List<String> list = entriesOf(context);
        Vector<String> result;
        synchronized (list) {
            result = new Vector<String>(list);
        }
        if (sorted) {
            Collections.sort(result);
        }
        return result;
    }

    private static List<String> entriesOf(AppContext2 context) {
        synchronized (ENTRIES) {
            List<String> list = ENTRIES.get(context);
            if (list == null) {
                list = new ArrayList<String>();
                Collections.addAll(list, BUILT_IN);
                ENTRIES.put(context, list);
            }
            return list;
        }
    }

    /** Adds text as an entry where it is not one yet. */
    public void addEntry(String text) {
        if (text == null) {
            return;
        }
        synchronized (entries) {
            if (!entries.contains(text)) {
                entries.add(text);
            }
        }
    }

    /** Removes the entry text, where there is one. */
    public void remove(String text) {
        synchronized (entries) {
            entries.remove(text);
        }
    }

    public int getCount() {
        synchronized (entries) {
            return entries.size();
        }
    }

    /** The entry at index, from 0. */
    public String getEntryAt(int index) {
        synchronized (entries) {
            return entries.get(index);
        }
    }
}
