package tools.text.autocorrect;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The replacement entries of autocorrect: each name maps to the text that replaces it as it is
 * typed. Entries keep the order they were added in.
 */
public class AutoCorrectEntriesBackend {

    private final Map<String, String> entries = new LinkedHashMap<String, String>();

    /**
     * Adds the entry name, or replaces the text of the entry of that name.
     */
    public void addEntry(String name, String value) {
        entries.put(name, value);
    }

    /**
     * @return the replacement text of the entry name, or null where there is no such entry
     */
    public String getEntryValue(String name) {
        return entries.get(name);
    }

    public void deleteEntry(String name) {
        entries.remove(name);
    }
}
