package app.bridge;

/**
 * The cross-reference names of a document: selecting, numbering, renaming and removing them.
 * StyleBridge implements it.
 */
public interface CrossRefControl {
    void selectName(String name);

    void setCurrent(String name);

    void addNumbered(String name, int idx, boolean flag, int width, int start);

    int getLevel(String name);

    boolean isNumbered(String name);

    int getNumberStart(String name);

    int getNumberWidth(String name);

    int getCount();

    void rename(int idx, String id, boolean flag);

    void refresh(String name, boolean flag);

    void remove(int idx);

    void reset();

    void changeCounter(String key, String newValue);

    String[] getNames();

    String[] getLabels();
}
